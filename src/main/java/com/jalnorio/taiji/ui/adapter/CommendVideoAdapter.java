/*
 * Shows a fixed set of four recommended videos, each row a cover image and a title taken from two
 * parallel arrays at the same index.
 */
package com.jalnorio.taiji.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.taiji.R;

public class CommendVideoAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private String[] titles = { "李氏太极拳...", "王氏太极拳...", "周氏太极拳...",
			"李氏太极拳..." };

	int[] images = { R.drawable.taiji1, R.drawable.taiji3,
			R.drawable.taiji4, R.drawable.taiji2, };

	public CommendVideoAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// The row count follows images, so titles must be at least as long, because getView reads
		// both arrays at the same position.
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, as there is no separate item object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its views looked up once, then stored in the tag so recycled
		// rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.commend_video_item_layout,
					null);

			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.imageView.setImageResource(images[position]);
		viewHolder.titleText.setText(titles[position]);

		return convertView;
	}
	
	
	class ViewHolder {
		
		private TextView titleText;
		private ImageView imageView;
	}

}
