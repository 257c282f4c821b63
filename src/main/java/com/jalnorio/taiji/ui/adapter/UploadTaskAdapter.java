/*
 * Lists videos still being uploaded, one FileInfo per row, and drives the upload service from
 * taps. getView shows a thumbnail loaded from the local file and the title. It then shows either a
 * progress ring with the current progress or, when the upload is paused, a pause icon and stop
 * text. Like the finished-upload list, it uses the item_upload_state layout and has a selection
 * mode in which taps toggle entries in selectedItems for deletion. Outside that mode, a tap sends
 * the FileInfo to UploadVideoService with START_UPLOAD when idle or paused and STOP_UPLOAD when
 * uploading or waiting.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.common.cloud.CloudConstants;
import com.jalnorio.common.download.model.FileInfo;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.service.UploadVideoService;
import com.jalnorio.taiji.ui.view.RoundProgressBar;
import com.zaldevo.base.asyncimage.MCImageView;
import com.jalnorio.taiji.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频正在上传状态
 *
 */
public class UploadTaskAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	//视频列表源
	private List<FileInfo> items = new ArrayList<FileInfo>();
	//删除时选择的item项
	private List<FileInfo> selectedItems = new ArrayList<FileInfo>();
	
	private Context context;
	//选择模式
	private boolean selectionMode;
	public UploadTaskAdapter(Context context) {
		this.context = context;
	}
	
	//是否是选择模式
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}
	
	//获取选择的item项
	public List<FileInfo>  getSelectedItems() {
		return selectedItems;
	}
	
	public List<FileInfo> getItems() {
		return items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_state, null);
			holder = new ViewHolder();
			holder.thumb = (MCImageView) convertView.findViewById(R.id.iv_video_thumb);
			holder.title = (TextView) convertView.findViewById(R.id.tv_video_title);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_video_desc);
			holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.pb_uploading);
			holder.stopButton = (ImageView) convertView.findViewById(R.id.iv_stop_upload);
			// Here checkBox is bound to the delete mark view iv_delete_checked, not to
			// iv_video_check as in the finished-upload adapter.
			holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_delete_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		FileInfo  entity = items.get(position);
		//多选删除的情况
		if(selectionMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			if(selectedItems.contains(entity)) {
				holder.checkBox.getBackground().setLevel(1);
			} else {
				holder.checkBox.getBackground().setLevel(0);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// loadBitmap is called again for each shown row every time getView runs, including for
		// recycled rows.
		holder.thumb.setImageBitmap(BitmapUtils.loadBitmap(entity.getFilePath()));
		holder.title.setText(entity.getFileTitle());
		//判断是否暂停了
		if(entity.getState() == CloudConstants.STATE_PAUSED) {
			holder.progressBar.setVisibility(View.GONE);
			holder.stopButton.setVisibility(View.VISIBLE);
			holder.stopButton.setImageResource(R.drawable.music_play_pause);
			holder.desc.setText(context.getResources().getString(R.string.stop_upload));
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.stopButton.setVisibility(View.GONE);
			holder.desc.setText(context.getResources().getString(R.string.uploading));
			holder.progressBar.setProgress(entity.getProgress());
		}
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileInfo entity = items.get(position);
		//是否处于多选状态
		if(selectionMode) {
			if(selectedItems.contains(entity)) {
				selectedItems.remove(entity);
			} else {
				selectedItems.add(entity);
			}
			//刷新视图
			notifyDataSetChanged();
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The entry travels as a Serializable extra under "recordEntity", which
			// putSerializable only accepts because FileInfo is Serializable.
			bundle.putSerializable("recordEntity", entity);
			intent.putExtras(bundle);
			// Idle and paused entries are started and uploading and waiting ones are stopped; any
			// other state falls through to default and sends nothing.
			switch (entity.getState()) {
			case CloudConstants.STATE_IDLE:
			case CloudConstants.STATE_PAUSED:
				intent.setAction("START_UPLOAD");
				intent.setClass(context, UploadVideoService.class);
				context.startService(intent);
				break;
			case CloudConstants.STATE_UPLOADING:
			case CloudConstants.STATE_WAITING:
				intent.setAction("STOP_UPLOAD");
				intent.setClass(context, UploadVideoService.class);
				context.startService(intent);
				break;
			default:
				break;
			}
		}
		
	}
	
	class ViewHolder{
		MCImageView thumb;
		ImageView stopButton;
		ImageView checkBox;
		TextView title,desc;
		RoundProgressBar progressBar;
	}
}
