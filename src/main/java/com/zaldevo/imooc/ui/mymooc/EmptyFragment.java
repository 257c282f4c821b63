/*
 * A fragment that shows only the page_empty layout and reuses one inflated view across
 * onCreateView calls. newInstance stores the given title in the fragment's arguments.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.zaldevo.mooc.R;

public class EmptyFragment extends Fragment{
	
	private static final String TAG = "EmptyFragment";
	private View view;
	private String title;
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 请求fragment实例
	 */
	public static EmptyFragment newInstance(String title) {
		EmptyFragment fragment = new EmptyFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * onCreateView, fragment被创建.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		
		if (view == null) {
			
			// attachToRoot is false because the fragment manager attaches the returned view
			// itself.
			view = inflater.inflate(R.layout.page_empty, container, false);
			
		} else {
			
			// On later calls, the cached view may still be attached. Removing every child of its
			// old parent, this view included, frees it to be returned and attached again.
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null) {
				vg.removeAllViewsInLayout();
			}
			
		}
		
		return view;
		
	}
	
	
	
}
