/*
 * Shows a full-screen page that hosts a WebView. On create it enables JavaScript, loads homeUrl,
 * and then removes three named JavaScript interfaces from the view.
 */
package com.jalnorio.taiji.ui.more;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;

public class ContentResolveActivity extends TaijiBaseActivity {	
	private WebView webView;
	String homeUrl ="https://www.baidu.com/";
	private String shopUrl = "http://shop.example/index.html?cid=1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.decomposition_layout);
		initWebView();
	}
	
	private void initWebView(){
		 webView=(WebView)findViewById(R.id.webV);
	     webView.getSettings().setJavaScriptEnabled(true);
	     webView.loadUrl(homeUrl);
	     // These removals run after loadUrl has been called on the same view.
	     webView.removeJavascriptInterface("searchBoxJavaBridge_");
	     webView.removeJavascriptInterface("accessibility");
	     webView.removeJavascriptInterface("accessibilityTraversal");
	}
}
