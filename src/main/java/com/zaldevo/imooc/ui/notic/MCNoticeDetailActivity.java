/*
 * Shows one course notice received as the parcelable extra "MCNotice". Title, author, publish time
 * and the pinned icon are set, and the HTML body loads into a WebView, after which the notice id
 * is sent through submitNoticeView. Leaving by the back key or the title bar's left button
 * finishes with result code 200 and the notice id, which the notice list uses to raise its view
 * count. The WebView is torn down in onDestroy.
 */
package com.zaldevo.imooc.ui.notic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mooc.plugin.res.R;

import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.callback.MCTestDataLoader;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.logic.util.WebViewHelper;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;

import java.util.List;

public class MCNoticeDetailActivity extends BaseActivity{
	
	private TextView tvTitle;
	private TextView tvName;
	private TextView tvTime;
	private WebView webView;
	private MCNotice notice;
	
	private BaseTitleView  titleView;
	private ImageView ivIcon;

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leads to finishWithResult; true is returned for every key, so no key
		// reaches the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishWithResult();
		}
		return true;
	}

	/**
	 * Result code 200 is the value MCNoticeListActivity checks in onActivityResult. notice must
	 * already be set by bindData before this runs.
	 */
	private void finishWithResult() {
		Intent result=new Intent();
		result.putExtra("noticeId", notice.getId());
		this.setResult(200, result);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_notice_detail);
		initViews();
		bindData();
	}

	/**
	 * The notice comes only from the launching intent, and every later line dereferences it.
	 */
	private void bindData() {
		Intent intent = this.getIntent();
		if(intent != null) {
			notice = intent.getParcelableExtra("MCNotice");	
		}
		tvTitle.setText(notice.getTitle());
		tvName.setText(notice.getAuthorName());
		tvTime.setText(notice.getPublishTime());
		
		// A top flag of exactly "1" shows the pin icon; any other value, null included, hides it.
		ivIcon.setVisibility("1".equals(notice.getTopFlag()) ? View.VISIBLE : View.GONE);

		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(0xffffffff);
		WebViewHelper.applyWebSettings(webView);
		WebViewHelper.loadContent(notice.getContent(), webView);
		webView.setVisibility(View.VISIBLE);
		// After each page finishes loading, a script sets the body margin to 8% so the content is
		// not flush with the edges.
		webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.loadUrl("javascript:document.body.style.margin=\"8%\"; void 0");
            }
        });
		
		
		// The view submission is sent each time this screen binds its data, with this activity
		// passed as the context.
		MCTestDataLoader dataLoader = new MCTestDataLoader();
		dataLoader.submitNoticeView(notice.getId(), new ListLoadListener(){
			@Override
			public void onLoaded(ApiResponse response, List data) {
				if (ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS.equals(response.getResultCode())) {
					
				}
			}
		}, MCNoticeDetailActivity.this);
	
	}

	private void initViews() {
		ivIcon = (ImageView)findViewById(R.id.iv_icon);
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvName = (TextView)findViewById(R.id.tv_name);
		tvTime = (TextView)findViewById(R.id.tv_time);
		
		webView = (WebView)findViewById(R.id.wv_notice);
		
		titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		// The title bar's left image finishes with the same result as the back key.
		titleView.findViewById(R.id.left_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// WebViewHelper releases the WebView after the base teardown.
		WebViewHelper.destroyWebView(webView);
	}
}
