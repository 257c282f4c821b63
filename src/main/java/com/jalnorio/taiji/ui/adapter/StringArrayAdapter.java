/*
 * Spinner adapter over a fixed String array that draws both the closed spinner and its drop-down
 * rows from one layout, with every row's text forced to size 18.
 */
package com.jalnorio.taiji.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * spinner适配器
 *
 */
public class StringArrayAdapter extends ArrayAdapter<String> {
	String[] items = new String[] {};
	int textSize = 18;
	Context context;
	int layoutResId;
	public StringArrayAdapter(Context context, int resId, String[] items) {
		super(context, resId, items);
		this.items = items;
		this.context = context;
		this.layoutResId = resId;
	}
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// The layout must contain a TextView with id android.R.id.text1, or tv is null and
			// setText throws.
			view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		} else {
			view = convertView;
		}
		
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		tv.setText(items[position]);
		// The one-argument setTextSize uses scaled pixels, so 18 means 18sp.
		tv.setTextSize(textSize);
		
		return view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		} else {
			view = convertView;
		}
		// Text and size are rewritten on every call because a recycled view may still show another
		// position's label.
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		tv.setText(items[position]);
		tv.setTextSize(textSize);
		return view;
	}

}
