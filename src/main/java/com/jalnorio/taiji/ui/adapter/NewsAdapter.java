/*
 * Lists news items as rows showing a cover image loaded from the item's URL, a title, a time line
 * and a description. As its own item click listener, it opens a web view activity and passes the
 * clicked item as a serializable extra.
 */
package com.jalnorio.taiji.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.ResourceInfo;
import com.jalnorio.taiji.ui.activity.NewsWebviewActivity;
import com.zaldevo.base.asyncimage.MCImageView;

import java.util.List;

public class NewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	private List<ResourceInfo> newsList;

	public NewsAdapter(Context context, List<ResourceInfo> newsList) {
		this.context = context;
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Inflating with a null parent ignores the layout params declared on the row's root
			// view.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_index_news, null);
			holder = new ViewHolder();

			holder.coverImage = (MCImageView) convertView
					.findViewById(R.id.iv_news_title);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_news_title);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_news_time);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_news_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ResourceInfo news = newsList.get(position);
		holder.titleText.setText(news.getTitle());
		// The time line shows the item's local path field.
		holder.timeText.setText(news.getLocalPath());
		holder.contentText.setText(news.getDescription());
		holder.coverImage.setDefaultImageResId(R.drawable.img_news2);
		holder.coverImage.setImageUrl(news.getUrl());

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is used directly as the index into newsList, so the list view must
		// show this adapter's rows starting at position 0.
		ResourceInfo news = newsList.get(position);
		Bundle bundle = new Bundle();
		// Passed under the "news" key, which requires ResourceInfo to be Serializable.
		bundle.putSerializable("news", news);
		Intent intent = new Intent(this.context, NewsWebviewActivity.class);
		intent.putExtras(bundle);
		this.context.startActivity(intent);
	}

	class ViewHolder {
		MCImageView coverImage;
		TextView titleText;
		TextView timeText;
		TextView contentText;

	}
}
