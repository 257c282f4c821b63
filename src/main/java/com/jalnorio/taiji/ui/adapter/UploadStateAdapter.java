/*
 * Lists the user's uploaded videos as ResourceEntry rows, each with a thumbnail, title, upload
 * date, a review badge driven by statusCode and a certification badge driven by checkCode. Callers
 * fill the list returned by getItems and register the adapter as the list's item-click listener.
 * In selection mode a click toggles the entry in selectedItems and redraws, so getView can mark
 * it. Otherwise an entry whose statusCode is "1" opens PlayVideoActivity, and any other entry
 * shows a failure toast. Both lists are handed out by reference, so callers share this state.
 */
package com.jalnorio.taiji.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.ResourceEntry;
import com.jalnorio.taiji.ui.activity.PlayVideoActivity;
import com.jalnorio.taiji.ui.view.RoundProgressBar;
import com.zaldevo.base.asyncimage.MCImageView;
import com.jalnorio.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频上传状态
 *
 */
public class UploadStateAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private Activity activity;
	/**
	 * Callers fill this list through getItems, which returns it directly, so their changes show
	 * once notifyDataSetChanged runs.
	 */
	private List<ResourceEntry> items = new ArrayList<ResourceEntry>();
	//删除时选择的item项
	private List<ResourceEntry> selectedItems = new ArrayList<ResourceEntry>();
	private boolean selectionMode;
	
	public UploadStateAdapter(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Only stores the flag; rows change on the next getView, so callers need to refresh the list
	 * after switching.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}
	
	//获取选择的item项
	public List<ResourceEntry>  getSelectedItems() {
		return selectedItems;
	}
	
	public List<ResourceEntry> getItems() {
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
		// Ids are just positions, so they do not stay attached to an entry when items changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_upload_state, null);
			holder = new ViewHolder();
			holder.thumb = (MCImageView) convertView.findViewById(R.id.iv_video_thumb);
			holder.title = (TextView) convertView.findViewById(R.id.tv_video_title);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_video_desc);
			holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.pb_uploading);
			holder.deleteCheck = (ImageView) convertView.findViewById(R.id.iv_delete_checked);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_video_check);
			holder.authIcon = (ImageView) convertView.findViewById(R.id.iv_video_authentication);
			holder.statusLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video_status);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_video_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ResourceEntry item = items.get(position);
		
		// statusText is set by the review check and then by the certification check, so when both
		// match, the certification text wins; when neither matches, it stays empty.
		holder.statusLayout.setVisibility(View.VISIBLE);
		holder.statusText.setText("");
		// 判断视频审核状态
		if ("0".equals(item.getStatusCode())) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setImageResource(R.drawable.ic_checking);
			holder.statusText.setText("待审核");
		} else if ("2".equals(item.getStatusCode())) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setImageResource(R.drawable.ic_unchecked);
			holder.statusText.setText("已驳回");
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		// 判断视频认证状态
		if ("0".equals(item.getCheckCode())) {
			holder.authIcon.setVisibility(View.VISIBLE);
			holder.authIcon.setImageResource(R.drawable.ic_authenticaing);
			holder.statusText.setText("待认证");
		} else if("2".equals(item.getCheckCode())) {
			holder.statusText.setText("已驳回");
			holder.authIcon.setVisibility(View.VISIBLE);
			holder.authIcon.setImageResource(R.drawable.ic_unauthentication);
		} else if("1".equals(item.getCheckCode())) {
			holder.statusText.setText("已认证");
			holder.authIcon.setVisibility(View.VISIBLE);
			holder.authIcon.setImageResource(R.drawable.ic_authenticaed);
		} else {
			holder.authIcon.setVisibility(View.GONE);
		}
		
		//多选删除的情况
		if(selectionMode) {
			holder.deleteCheck.setVisibility(View.VISIBLE);
			// contains relies on ResourceEntry.equals, so entries match by whatever equality that
			// class defines.
			if(selectedItems.contains(item)) {
				// The background drawable's level marks the row, 1 for chosen and 0 for not
				// chosen; one of them is set on every call, so a recycled row drops a stale mark.
				holder.deleteCheck.getBackground().setLevel(1);
			} else {
				holder.deleteCheck.getBackground().setLevel(0);
			}
		} else {
			holder.deleteCheck.setVisibility(View.GONE);
		}
		// The thumbnail is set in both modes, since a row recycled while choosing shows another item.
		holder.thumb.setDefaultImageResId(R.drawable.taiji_logo);
		holder.thumb.setImageUrl(item.getPicUrl());
		holder.title.setText(item.getTitle());
		holder.desc.setText("上传时间 :" + item.getCreateDate());
		// The progress bar is hidden in every row of this list.
		holder.progressBar.setVisibility(View.GONE);
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ResourceEntry item = items.get(position);
		//是否处于多选状态
		if(selectionMode) {
			if(selectedItems.contains(item)) {
				// Clicking the same row twice removes what the first click added, so each click
				// flips the entry's membership.
				selectedItems.remove(item);
			} else {
				selectedItems.add(item);
			}
			//刷新视图
			notifyDataSetChanged();
		} else {
			//判断是否通过了审核认证
			if("1".equals(item.getStatusCode())) {
				Intent intent = new Intent();
				// The whole entry travels under the key "uploadCompleteModel" for
				// PlayVideoActivity to read back.
				intent.putExtra("uploadCompleteModel", item);
				intent.setClass(activity,PlayVideoActivity.class);
				activity.startActivity(intent);	
			} else {
				// Any status other than "1", pending and rejected included, only shows the failure
				// string.
				ToastUtil.show(activity, activity.getResources().getString(R.string.video_check_fail));
			}
			
		}		
	}
	
	class ViewHolder{
		MCImageView thumb;
		ImageView authIcon;
		ImageView deleteCheck;
		TextView title;
		TextView desc;
		ImageView checkBox;
		RoundProgressBar progressBar;
		RelativeLayout statusLayout;
		TextView statusText;
	}
}
