/*
 * Shows course videos as thumbnail rows, each thumbnail a frame extracted from the course's cover
 * path, with a select marker shown or hidden on every row according to selectMode.
 */
package com.jalnorio.taiji.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.CourseInfo;
import com.jalnorio.taiji.util.BitmapUtils;

import java.util.List;

public class LocalVideoAdapter extends BaseAdapter {

	private Context context;
	private List<CourseInfo> videos;

	/**
	 * Only affects rows bound afterwards, so the list has to be redrawn for visible rows to
	 * change.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	private boolean selectMode = false;

	public LocalVideoAdapter(Context context, List<CourseInfo> videos) {
		this.context = context;
		this.videos = videos;
	}

	@Override
	public int getCount() {
		return videos != null ? videos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;

		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_local_video, null);

			viewHolder = new ViewHolder();

			viewHolder.thumbView = (ImageView) view
					.findViewById(R.id.iv_video_thumb);
			viewHolder.selectView = (ImageView) view
					.findViewById(R.id.video_item_select);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		if (this.selectMode) {
			viewHolder.selectView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectView.setVisibility(View.GONE);
		}

		CourseInfo video = videos.get(position);

		// extractVideoFrame is called synchronously inside getView on every bind, recycled rows
		// included.
		viewHolder.thumbView.setImageBitmap(BitmapUtils.extractVideoFrame(video
				.getCoverUrl()));

		return view;
	}

	class ViewHolder {
		ImageView thumbView;
		ImageView selectView;

	}
}
