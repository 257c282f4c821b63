/*
 * Base activity for WebView screens. Subclasses assign the protected webView and then call
 * initWebSettings. loadUrl goes through WebViewHelper.loadContent, and onDestroy passes the view
 * to WebViewHelper.destroyWebView.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaldevo.imooc.logic.util.WebViewHelper;
import com.zaldevo.imooc.ui.base.BaseActivity;

public class WebViewActivity extends BaseActivity{
	
	protected WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Enables JavaScript, popups and file access, turns on zoom controls and disables caching. It
	 * also removes any JavaScript interfaces registered under the three names below.
	 */
	protected void initWebSettings(){
        if(webView != null){
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setSupportMultipleWindows(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setJavaScriptEnabled(true);
			// LOAD_NO_CACHE makes every load fetch from the network rather than the cache.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	        webView.getSettings().setBuiltInZoomControls(true);
	        webView.removeJavascriptInterface("searchBoxJavaBridge_");
	        webView.removeJavascriptInterface("accessibility");
	        webView.removeJavascriptInterface("accessibilityTraversal");
		}
	}
	
	/**
	 * Does nothing until a subclass has assigned webView.
	 */
	protected void loadUrl(String url){
		if(webView != null){
			WebViewHelper.loadContent(url, webView);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		WebViewHelper.destroyWebView(webView);
	}
}
