/*
 * Displays one news item in a WebView. The item arrives as the serializable "news" extra; without
 * it the activity finishes at once, otherwise its title fills the title bar and its tag, when
 * non-empty, is loaded as the page URL. ProgressChromeClient drives the loading bar from the
 * page's progress, and onDestroy hands the WebView to WebViewHelper for teardown.
 */
package com.jalnorio.taiji.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.ResourceInfo;
import com.jalnorio.taiji.util.ActivityTracker;
import com.zaldevo.imooc.logic.util.WebViewHelper;
import com.zaldevo.imooc.ui.view.BaseTitleView;

public class NewsWebviewActivity extends TaijiBaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private Animation animation;
    private ResourceInfo newsItem;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_news);
        webView = (WebView) findViewById(R.id.wb_pictxt);
        BaseTitleView titileView = (BaseTitleView) findViewById(R.id.rl_titile);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.VISIBLE);
        WebViewHelper.applyWebSettings(webView);
        // Set after the shared settings are applied so they cannot overwrite this font size.
        webView.getSettings().setDefaultFontSize(20);
        webView.setWebChromeClient(new ProgressChromeClient());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            newsItem = (ResourceInfo) extras.getSerializable("news");
        }
        // Covers both a missing extras bundle and a bundle without "news"; the return keeps the
        // null item from being read.
        if (newsItem == null) {
            finish();
            return;
        }
        titileView.setTitle(newsItem.getTitle());
        if (!TextUtils.isEmpty(newsItem.getTag())) {
            webView.loadUrl(newsItem.getTag());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewHelper.destroyWebView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again, so a later load, such as
            // following a link, brings the bar back with its progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }
    }
}
