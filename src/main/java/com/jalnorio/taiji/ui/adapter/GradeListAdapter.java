/*
 * Lists grade entries where each list element is a HashMap whose "grade" and "name" values fill
 * two text views of a recycled row.
 */
package com.jalnorio.taiji.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.taiji.R;

import java.util.HashMap;
import java.util.List;

public class GradeListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List items;

	public GradeListAdapter(Context context, List items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count comes straight from the list passed to the constructor, so a null list throws.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each element must be a HashMap, and its "grade" and "name" values must be CharSequence
		// or null, or the casts below throw ClassCastException.
		HashMap entity = (HashMap) items
				.get(position);

		ViewHolder holder;

		if (convertView == null) {

			// Views are looked up once per inflated row and kept in the tag, so recycled rows only
			// rebind their text.
			convertView = inflater.inflate(R.layout.list_litem, null);
			holder = new ViewHolder();

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.list_item_layout);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.gradeText = (TextView) convertView.findViewById(R.id.grade);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.gradeText.setText((CharSequence) entity.get("grade"));
		holder.nameText.setText((CharSequence) entity.get("name"));

		return convertView;
	}

	class ViewHolder {
		RelativeLayout layout;
		ImageView iconView;
		TextView gradeText;
		TextView nameText;

	}

}
