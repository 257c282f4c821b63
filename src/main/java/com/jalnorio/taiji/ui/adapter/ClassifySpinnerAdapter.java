/*
 * Supplies a string array to an Android list or spinner as one text row per item, and keeps a
 * selected index clamped into the array's range whenever items are set. The class is abstract, so
 * a subclass is created with a Context and then given items through setItems before the view asks
 * for rows.
 */
package com.jalnorio.taiji.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnorio.taiji.R;

/**
 * 筛选列表 Adapter
 */
public abstract class ClassifySpinnerAdapter extends BaseAdapter {
	private String[] items;

	// 默认选择分类0
	private int selectedIndex = 0;

	private Context context;

	private LayoutInflater inflater;

	public interface OnItemSelectedListener {
		public void onIndexSelected(int index);
	}

	/**
	 * Clamps defTypeIndex into 0..length-1: with three items, -2 becomes 0 and 5 becomes 2. An
	 * empty array leaves the index at -1, and a null array throws on items.length.
	 */
	public void setItems(String[] items, int defTypeIndex) {
		this.items = items;
		if (defTypeIndex < 0) {
			defTypeIndex = 0;
		}
		this.selectedIndex = defTypeIndex >= items.length ? (items.length - 1)
				: defTypeIndex;
	}

	public ClassifySpinnerAdapter(Context context) {
		super();
		init(context);
	}

	private void init(Context cx) {
		this.context = cx;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		// Zero rows until setItems has been called, since items starts out null.
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView label;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_spiner_layout, null);

			holder = new ViewHolder();

			holder.label = (TextView) convertView
					.findViewById(R.id.tv_classify_name);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String item = (String) getItem(position);

		holder.label.setText(item);

		return convertView;
	}

}
