/*
 * Shows a single fixed web page in a WebView under a title bar with a back button and a progress
 * bar. onCreate inflates the layout, then initViews finds the views, shows the loading state and
 * configures and loads the WebView. Progress reports from the WebChromeClient drive the bar. At
 * 100 the bar is hidden and a 500 ms fade on the bar and emptyLayout ends by calling hideState.
 * onDestroy tears the WebView down through releaseWebView.
 */
package com.jalnorio.taiji.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.empty.EmptyLayout;
import com.zaldevo.imooc.logic.util.WebViewHelper;
import com.zaldevo.imooc.ui.base.BaseActivity;

public class NewsWebActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleLabel;
	private ProgressBar progressBar;
	private WebView webView;
	
	public static final int STATE_LOADING = 0X01;
	public static final int STATE_ERROR = 0X02;
	protected EmptyLayout emptyLayout; 

	private String newsUrl = "http://bj.jjj.qq.com/news/?pgv_ref=aio2015&ptlang=2052";
	
	/**
	 * Nothing in this class reassigns loadState, so showState and hideState both take the
	 * STATE_LOADING branch, which only toggles the progress bar.
	 */
	int loadState = STATE_LOADING;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview_layout);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) this.findViewById(R.id.back);
		titleLabel = (TextView) this.findViewById(R.id.title_label);

		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		webView = (WebView) this.findViewById(R.id.webView);
		emptyLayout = (EmptyLayout) this.findViewById(R.id.error_layout);
		
		backButton.setOnClickListener(this);
		
		// Runs before the page starts loading so the bar is visible from the first frame; the
		// progress callback later hides it.
		showState(loadState);
		setupWebView();
	}

	private void setupWebView() {
		WebViewHelper.applyWebSettings(webView);
		 
		// A plain WebViewClient makes links load inside this WebView instead of handing them to an
		// external browser.
		webView.setWebViewClient(new WebViewClient());
		// loadUrl returns before loading begins and progress is reported later on the UI thread,
		// so the chrome client set just below still receives every progress update.
		webView.loadUrl(newsUrl);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// newProgress runs from 0 to 100; only a fully loaded page takes this branch.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					// Fades from fully opaque to transparent. The one animation object is started
					// on both the bar and emptyLayout, and its end callback hides the load state
					// once.
					AlphaAnimation mHIdAnimation = new AlphaAnimation(1.0F, 0.0F);
					mHIdAnimation.setDuration(500);
					mHIdAnimation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(
								Animation animation) {
							hideState(loadState);
						}

						public void onAnimationRepeat(
								Animation animation) {
						}

						public void onAnimationStart(
								Animation animation) {
						}
					});
					
					progressBar.startAnimation(mHIdAnimation);
					emptyLayout.startAnimation(mHIdAnimation);
				} else {
					// Any value below 100, for example 10 when a new link starts loading, shows
					// the bar again.
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});

	}
	
	private void showState(int state) {
		switch (state) {
		case STATE_LOADING:
			progressBar.setVisibility(View.VISIBLE);
			break;
		case STATE_ERROR:
			emptyLayout.setErrorType(EmptyLayout.STATE_LOADING);
			break;
		default:
			break;
		}
	}

	private void hideState(int state) {
		switch (state) {
		case STATE_LOADING:
			progressBar.setVisibility(View.GONE);
			break;
		case STATE_ERROR:
			emptyLayout.setErrorType(EmptyLayout.STATE_HIDE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWebView();

	}
	

	/**
	 * Hides the view, drops its children and destroys it, then clears the field so that a second
	 * call finds null and does nothing.
	 */
	public void releaseWebView() {
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.removeAllViews();

			webView.destroy();
			webView = null;
		}
	}
	
	
	/**
	 * Keeps the Context it is given but leaves every URL-loading decision to the default
	 * WebViewClient behaviour.
	 */
	public static class ContextWebViewClient extends WebViewClient {

		Context context;

		public ContextWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			return super.shouldOverrideUrlLoading(view, url);
		}
		
	 }

}
