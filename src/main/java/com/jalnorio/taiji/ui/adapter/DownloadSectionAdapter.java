/*
 * Adapter for a list of download sections held as ResourceEntry objects. It keeps an initially
 * empty list that callers reach through getSections, and it builds rows with a view holder so
 * recycled rows skip the findViewById lookups.
 */
package com.jalnorio.taiji.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.ResourceEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the download section list.
 *
 */
public class DownloadSectionAdapter extends BaseAdapter {

	private Activity activity;
	private List<ResourceEntry> sections;
	public DownloadSectionAdapter(Activity activity) {
		
		this.activity = activity;
		// Starts empty rather than null, so getSections hands back this same list for callers to
		// fill.
		sections = new ArrayList<ResourceEntry>();
	}
	
	public List<ResourceEntry> getSections() {
		if(sections != null) {
			return sections;
		} else {
			return null;
		}
	}
	
	@Override
	public int getCount() {
		
		// Reporting zero means a list using this adapter asks for no rows, whatever sections
		// holds.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
	
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionViewHolder holder;
		if(convertView == null) {
			// Inflating with a null parent means the root's XML layout params are not resolved
			// against the list.
			convertView = LayoutInflater.from(activity).inflate(R.layout.download_sections_item_layout, null);
			holder = new SectionViewHolder();
			holder.controlButton = (ImageView) convertView.findViewById(R.id.download_controll);
			holder.mediaSize = (TextView) convertView.findViewById(R.id.media_size);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.seekBar = (SeekBar) convertView.findViewById(R.id.mSeekbar);
			// The holder is stored as the tag, so a recycled convertView gets its child views back
			// through getTag.
			convertView.setTag(holder);
		} else {
			holder = (SectionViewHolder) convertView.getTag();
		}
		return convertView;
	}
	
	class SectionViewHolder {
		ImageView controlButton;
		TextView mediaSize;
		TextView name;
		SeekBar seekBar;
	}

}
