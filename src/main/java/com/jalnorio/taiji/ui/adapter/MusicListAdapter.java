/*
 * Shows cached music records as rows whose play button and animated indicator follow
 * MusicPlayService's static currentPath and playing fields. The row whose cache key equals
 * currentPath shows pause and a running animation while playing, and every other row shows play
 * with a still icon. formatDuration turns milliseconds into minutes:seconds text.
 */
package com.jalnorio.taiji.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.db.MusicPlayStateDao;
import com.jalnorio.taiji.model.CacheRecord;
import com.jalnorio.taiji.ui.service.MusicPlayService;
import com.zaldevo.base.format.ValueConverter;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<CacheRecord> musics;

	MusicPlayStateDao helper;

	public MusicListAdapter(Context context, List<CacheRecord> musics,
			MusicPlayService musicPlayService) {
		inflater = LayoutInflater.from(context);
		this.musics = musics;
		helper = new MusicPlayStateDao(context);
	}

	@Override
	public int getCount() {
		return musics != null ? musics.size() : 0;
	}

	/**
	 * Replaces the list and redraws; a null list shows zero rows.
	 */
	public void setMusics(List<CacheRecord> musics) {
		this.musics = musics;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return musics != null ? musics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CacheRecord record = musics.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.taiil_music_item_layout,
					null);
			convertView.setBackgroundColor(Color.TRANSPARENT);

			holder.nameText = (TextView) convertView
					.findViewById(R.id.music_name);
			holder.animationView = (ImageView) convertView
					.findViewById(R.id.animation_img);
			holder.playButton = (ImageView) convertView
					.findViewById(R.id.player_bnt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The animation background is reset on every bind so a recycled row starts with the
		// animation drawable, which the cast below requires.
		holder.animationView.setBackgroundResource(R.drawable.music_ing_fag1);
		final AnimationDrawable player = (AnimationDrawable) holder.animationView
				.getBackground();

		// Only the row whose cache key equals the service's current path reflects the playing
		// state.
		if (ValueConverter.toString(MusicPlayService.currentPath).equals(
				record.getCacheKey())) {
			if (MusicPlayService.playing) {
				holder.playButton
						.setBackgroundResource(R.drawable.music_play_pause);
				player.start();
			} else {
				holder.playButton
						.setBackgroundResource(R.drawable.music_play_play);
				// Replacing the background leaves player holding the earlier animation drawable,
				// so stop acts on that drawable and not on the new icon.
				holder.animationView
						.setBackgroundResource(R.drawable.ic_nowplaying1);
				player.stop();
			}
		} else {
			holder.playButton
					.setBackgroundResource(R.drawable.music_play_play);
			holder.animationView
					.setBackgroundResource(R.drawable.ic_nowplaying1);
			player.stop();
		}

		// The cache key is stored as the name view's tag so code holding that view can get the
		// record's key.
		holder.nameText.setTag(record.getCacheKey());
		holder.nameText.setText(record.getFilePath());
		return convertView;
	}

	class ViewHolder {

		private TextView nameText;

		private ImageView animationView;

		private ImageView playButton;
	}

	/**
	 * 格式化音长
	 * 
	 * @param duration
	 *            毫秒表示的音长
	 * @return "分:秒" 格式的音长
	 */
	public String formatDuration(long duration) {
		long time = 0;
		long minute = 0;
		long second = 0;
		try {
			// Works in whole seconds and then splits them: 125,400 ms is 125 s, which gives
			// "02:05". Minutes wrap at 60, so 3,725,000 ms (62 min 5 s) also prints "02:05" and
			// the hours are dropped.
			time = duration / 1000;
			minute = time / 60;
			second = time % 60;
			minute %= 60;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.format("%02d:%02d", minute, second);
	}

}
