/*
 * Sets up WebViews and shows HTML fragments in them. Both load methods pass the raw markup through
 * HtmlCleaner, then edit the body tag by plain string replacement to add styling and an onload
 * call to an injected resizePic script that fits oversized images to the screen. The result is
 * loaded from memory, and destroyWebView removes child views before destroying a view.
 */
package com.zaldevo.imooc.logic.util;

import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class WebViewHelper {
	/**
	 * Does nothing on null. Turns on JavaScript, file access and popup windows, and serves cached
	 * pages when present, even stale ones, going to the network only otherwise.
	 */
	public static void applyWebSettings(WebView webview) {
		if (webview != null) {
			webview.getSettings().setSaveFormData(true);
			webview.getSettings().setLoadsImagesAutomatically(true);
			webview.getSettings().setSupportMultipleWindows(true);
			webview.getSettings().setAllowFileAccess(true);
			webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// 这句话是不使得webview调整网页的大小
			webview.getSettings().setSupportZoom(false);
			webview.getSettings().setUseWideViewPort(false);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webview.getSettings().setBuiltInZoomControls(true);
			// Removes these named JavaScript interfaces so page scripts cannot call them.
			webview.removeJavascriptInterface("searchBoxJavaBridge_");
			webview.removeJavascriptInterface("accessibility");
			webview.removeJavascriptInterface("accessibilityTraversal");
		}
	}

	public static void loadContent(String dirtyhtml, WebView wv) {
		if (wv == null || TextUtils.isEmpty(dirtyhtml)) {
			return;
		}
		/*清理html源码*/
		HtmlCleaner cleaner = new HtmlCleaner();
		TagNode node = null;
		try {
			// The text is encoded as UTF-8 bytes for HtmlCleaner; if cleaning throws, the trace is
			// printed and node stays null.
			node = cleaner.clean(new ByteArrayInputStream(dirtyhtml.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The replacements below match only the exact text <body> and </body>, so a body tag
		// written with attributes gets neither the styling nor the script.
		String html = cleaner.getInnerHtml(node);
		/*下面就是通过js代码来调整webview显示图片的大小*/
		final String script = "<script type=\"text/javascript\">                       "
        +"  \tfunction resizePic()                                       "
        +"  \t{                                                          "
        +"  \t\tvar imgs=document.getElementsByTagName(\"img\");       "
        +"  \t\tvar screenW =  window.innerWidth || document.documentElement.clientWidth || document.body.clientWidth;                     "
        +"  \t\tvar cssText=\"width:100%\";                            "
        +"  \t\tfor(i=0;i<imgs.length; i++){                           "
        +"  \t\t\tif(imgs[i].width >  screenW){    \t\t\t\t   "
        +"  \t\t\t\timgs[i].removeAttribute(\"height\");           "
        +"  \t\t\t\timgs[i].removeAttribute(\"style\");            "
        +"  \t\t\t\timgs[i].setAttribute(\"style\",cssText);       "
        +"  \t\t\t}                                                  "
        +"  \t\t}                                                      "
        +"  \t}                                                          "
        +"  </script>                                                     ";
		
		// On load, resizePic gives width:100% to each image wider than the window and drops its
		// height and style, so the image keeps its shape: a 1200-pixel image on a 360-pixel screen
		// is drawn 360 wide, while narrower images are left alone.
		String new_content = html.replace("<body>", "<body onload=\"resizePic();\" style=\"font-size:18px;"+
							"word-break:break-all;line-height:100%\">");
		// The script is placed after the closing body tag, so it is parsed before the load event
		// fires.
		new_content = (new_content.replace("</body>","</body> " + script));
		new_content = new_content.replaceAll("target=\"_blank\"", "");
		wv.setBackgroundColor(Color.parseColor("#ffffff"));
		// With a null base URL, relative links and image paths resolve against about:blank.
		wv.loadDataWithBaseURL(null, new_content, "text/html", "utf-8", null);
		/*下面将对大多数有漏洞的代码进行屏蔽*/
		wv.removeJavascriptInterface("searchBoxJavaBridge_");
		wv.removeJavascriptInterface("accessibility");
		wv.removeJavascriptInterface("accessibilityTraversal");
	}
	
	/*与loadContent相同，但会在页面中显示每张图片的宽度与屏幕宽度*/
	public static void loadContentWithInfo(String dirtyhtml, WebView wv) {
		if (wv == null || TextUtils.isEmpty(dirtyhtml)) {
			return;
		}
		HtmlCleaner cleaner = new HtmlCleaner();
		TagNode node = null;
		try {
			node = cleaner.clean(new ByteArrayInputStream(dirtyhtml.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String html = cleaner.getInnerHtml(node);
		final String script = "<script type=\"text/javascript\">                       "
				+"  \tfunction resizePic()                                       "
				+"  \t{                                                          "
				+"  \t\tvar imgs=document.getElementsByTagName(\"img\");       "
				+"  \t\tvar screenW =  window.innerWidth || document.documentElement.clientWidth || document.body.clientWidth;                     "
				+"  \t\tvar cssText=\"width:100%\";                            "
				+"  \t\tfor(i=0;i<imgs.length; i++){                           "
				+"  \t\t\tvar text =   document.getElementById('show');\t\t\t   "
				+"  \t\t\ttext.innerHTML += '<br/>' + imgs[i].width + '->' + screenW;\t\t\t   "
				+"  \t\t\tif(imgs[i].width >  screenW){    \t\t\t\t   "
				+"  \t\t\t\timgs[i].removeAttribute(\"height\");           "
				+"  \t\t\t\timgs[i].removeAttribute(\"style\");            "
				+"  \t\t\t\timgs[i].setAttribute(\"style\",cssText);       "
				+"  \t\t\t}                                                  "
				+"  \t\t}                                                      "
				+"  \t}                                                          "
				+"  </script>                                                     ";
	
		// Same edits as loadContent, but with a grey page background, 150% line height and no
		// white view background.
		String new_content = html.replace("<body>", "<body onload=\"resizePic();\" style=\"background-color:#f0f0f0;font-size:18px;"+
							"word-break:break-all;line-height:150%\">");
		// Adds a paragraph with id show, to which resizePic appends one line per image before
		// resizing, such as 1200->360 for a 1200-pixel image on a 360-pixel screen.
		new_content = (new_content.replace("</body>","<p id ='show'>要显示的信息：<br/><p>" + "</body> " + script));
		new_content = new_content.replaceAll("target=\"_blank\"", "");
		wv.loadDataWithBaseURL(null, new_content, "text/html", "utf-8", null);
		wv.removeJavascriptInterface("searchBoxJavaBridge_");
		wv.removeJavascriptInterface("accessibility");
		wv.removeJavascriptInterface("accessibilityTraversal");
	}

    /**
     * Does nothing on null; child views are removed before destroy.
     */
    public static void destroyWebView(WebView webView) {
    	if (webView != null) {
    		webView.removeAllViews();
    		webView.destroy();
    	}
    }
}
