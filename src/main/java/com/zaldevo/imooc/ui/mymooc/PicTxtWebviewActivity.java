/*
 * WebView screen for one course section. It reads the CourseItem under "section" from the intent
 * extras, loads the section URL for that item's id and shows its title in the title bar.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.logic.util.UrlRegistry;
import com.zaldevo.imooc.logic.util.WebViewHelper;
import com.zaldevo.imooc.ui.view.BaseTitleView;

public class PicTxtWebviewActivity extends WebViewActivity{
	private CourseItem section;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_pictxt);
        // webView must be assigned before initWebSettings, because that method does nothing while
        // webView is null.
        webView = (WebView) findViewById(R.id.wb_pictxt);
        initWebSettings();
        
        Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			section = (CourseItem) bundle.getSerializable("section");
		}
        try{
        	String url;
    		if(!TextUtils.isEmpty(section.getId())){
    			// For example, an id of "42" loads sectionUrl followed by "?id=42". An empty id
    			// loads nothing.
    			url = UrlRegistry.getInstance().sectionUrl + "?id="+section.getId();
    			webView.loadUrl(url);
    		}
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        BaseTitleView titleView = (BaseTitleView) findViewById(R.id.rl_titile);
        titleView.setTitle(section.getTitle());
	}
	
	
	protected void onDestroy() {
		super.onDestroy();
		WebViewHelper.destroyWebView(webView);
	}
	
	
}
