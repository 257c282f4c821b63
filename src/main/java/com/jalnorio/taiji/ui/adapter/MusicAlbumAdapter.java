/*
 * Lists music tracks with a download or play button per row. Clicking a row whose status is "下载"
 * or "重试" resolves the track URL through UrlFetchTask, then downloadMusic writes the file on a
 * DownloadThread whose callbacks post messages 10 (done), 11 (failed) and 12 (progress) to the
 * static handler, which updates that row's holder. Clicking a downloaded row starts
 * MusicPlayService with the local file path. Context, the DAO and the progress record are static,
 * so each new adapter replaces them for every instance and for downloads still running.
 */
package com.jalnorio.taiji.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.common.update.DownloadListener;
import com.jalnorio.common.update.DownloadThread;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.db.MusicDownloadDao;
import com.jalnorio.taiji.model.CacheRecord;
import com.jalnorio.taiji.model.ProgressRecord;
import com.jalnorio.taiji.model.VideoItem;
import com.jalnorio.taiji.net.ResultCallback;
import com.jalnorio.taiji.net.manager.MusicApi;
import com.jalnorio.taiji.ui.task.UrlFetchTask;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.jalnorio.taiji.ui.service.MusicPlayService;
import com.jalnorio.taiji.ui.view.RoundProgressBar;
import com.jalnorio.taiji.util.ServerConfig;
import com.jalnorio.taiji.util.StoragePaths;
import com.jalnorio.common.util.Logger;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.jalnorio.common.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class MusicAlbumAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Raw list whose elements getView casts to VideoItem.
	 */
	List items;

	/**
	 * Static and reassigned by every constructor call; the handler and the download callbacks read
	 * it.
	 */
	private static Context context;

	private String currentPath;

	private static List<CacheRecord> musicList;

	/**
	 * One record shared by all downloads; onComplete sets its course id to the finished file path
	 * before inserting it.
	 */
	static ProgressRecord musicInfo;

	static MusicDownloadDao musicStore;

	public MusicAlbumAdapter(List items, Context cx) {
		super();
		context = cx;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		musicStore = new MusicDownloadDao(cx);
		musicInfo = new ProgressRecord();
	}

	/**
	 * Handles three codes, each with the row's ViewHolder in obj: 10 shows the downloaded state,
	 * 11 shows the retry state with the failure hint, and 12 updates the progress.
	 */
	public static Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			ViewHolder holder;

			switch (msg.what) {
			case 10:
				holder = (ViewHolder) msg.obj;
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.playButton.setVisibility(View.VISIBLE);
				holder.statusText.setText("已下载");
				holder.playButton.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.music_download_complete));
				break;
			case 11:
				holder = (ViewHolder) msg.obj;
				holder.failHint.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.playButton.setVisibility(View.VISIBLE);
				holder.statusText.setText("重试");

				holder.playButton.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.music_download));
				break;
			case 12:
				int totalSize = msg.arg1;
				int current = msg.arg2;
				holder = (ViewHolder) msg.obj;

				// Progress is current over total as a truncated percentage: 512 of 2048 gives 25.
				// A zero totalSize gives float infinity, which the int cast turns into
				// Integer.MAX_VALUE, or NaN, which becomes 0 when current is also 0.
				int currentprogress = (int) ((float) current / totalSize * 100);

				Logger.debug("currentprogress", "currentprogress************"
						+ currentprogress);

				// Only an exact 100 switches the row to the downloaded look before message 10 does.
				if (currentprogress == 100) {
					holder.statusText.setText("已下载");
					holder.progressBar.setVisibility(View.INVISIBLE);
					holder.playButton.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.music_download_complete));
				}

				holder.progressBar.setProgress(currentprogress);
				break;
			}
		}
	};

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
		return position;
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideoItem entity = (VideoItem) items.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.music_album_item_layout,
					null);
			holder = new ViewHolder();

			holder.nameText = (TextView) convertView
					.findViewById(R.id.music_name);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.download_text1);
			holder.playButton = (ImageView) convertView
					.findViewById(R.id.play);
			holder.progressBar = (RoundProgressBar) convertView
					.findViewById(R.id.roundProgressBar1);
			holder.positionText = (TextView) convertView
					.findViewById(R.id.music_pos);
			holder.failHint = (TextView) convertView
					.findViewById(R.id.fail_hint);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
			convertView.setTag(holder);
			// The view id is set only when the row is first inflated, so a recycled row keeps the
			// position it was created for.
			convertView.setId(position);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A row reused for another track drops the spinner of the download it showed; that download
		// updates the row only while it shows its track.
		if (holder.position != position) {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.playButton.setVisibility(View.VISIBLE);
			holder.failHint.setVisibility(View.INVISIBLE);
			holder.position = position;
		}
		// Downloaded status depends on a file named after the track title under the music dir;
		// cacheIfMissing first records an existing file in the DAO so that both checks agree.
		this.currentPath = StoragePaths.MUSIC_DIR + entity.getTitle()
				+ ".mp3";
		this.cacheIfMissing(this.currentPath);
		if (musicStore.existsPath(this.currentPath)
				&& new File(this.currentPath).exists()) {
			holder.statusText.setText("已下载");
			holder.playButton.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.music_download_complete));
		} else {
			holder.statusText
					.setTextColor(Color.BLACK);
			holder.statusText.setText("下载");

			holder.playButton.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.music_download));
		}

		holder.positionText.setText("" + (position + 1));
		holder.nameText.setText(entity.getTitle());
		holder.failHint = (TextView) convertView.findViewById(R.id.fail_hint);
		// The listener captures this holder and position, and the download callbacks compare
		// holder.position with the captured position before posting updates.
		final ViewHolder capturedHolder = holder;
		holder.playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The status text carries the state: "下载" or "重试" starts a download, and any other
				// text, such as "已下载", plays the file.
				if (capturedHolder.statusText.getText().equals("下载")||capturedHolder.statusText.getText().equals("重试")){

					v.setVisibility(View.INVISIBLE);
					capturedHolder.failHint.setVisibility(View.INVISIBLE);
					capturedHolder.progressBar.setEnabled(true);
					capturedHolder.progressBar.setVisibility(View.VISIBLE);

					ServerConfig config = new ServerConfig();

					Logger.debug("urii", "urii ==*********===" + entity.getUrl());

					// The download URL is the configured host and path plus the track's url with
					// backslashes turned into slashes and surrounding whitespace trimmed, so
					// a\b.mp3 becomes a/b.mp3.
					String url = config.getHost() + config.getPath()
							+ entity.getUrl().replace("\\", "/").trim();

					UrlFetchTask task = new UrlFetchTask();
					task.setListener(new UrlFetchTask.UrlFetchListener() {
						@Override
						public void onSuccess(String uri) {
							if (uri!=null){
								// The fetch task reports a missing file with the literal "fail".
								// The button comes back while the status text stays "下载" or "重试",
								// so a later click tries again.
								if (uri.equals("fail")){
									capturedHolder.progressBar.setEnabled(false);
									capturedHolder.progressBar.setVisibility(View.INVISIBLE);
									capturedHolder.playButton.setVisibility(View.VISIBLE);
									capturedHolder.playButton.setImageDrawable(context.getResources()
											.getDrawable(R.drawable.music_download));
									ToastUtil.show(context,"该音乐文件不存在!");
									Logger.debug("uri","uri++++++++++++ "+uri);
								}else{
									MusicAlbumAdapter.downloadMusic(context, uri, StoragePaths.MUSIC_DIR, capturedHolder.progressBar,
											entity, position, capturedHolder);
								}
							}
						}
						@Override
						public void onFailure() {
							// A fetch failure goes through the handler as message 11, showing the
							// retry state.
							handler.sendMessage(handler.obtainMessage(11, capturedHolder));
						}
					});
					task.execute(url);

				}else{
					capturedHolder.progressBar.setEnabled(false);
					Intent intent = new Intent(context, MusicPlayService.class);
					// This starts the player service (running or not) with the existing file. Inside the
					// main screen it then shows the practice tab; MoremusicActivity hosts the list on its own.
					intent.setAction("downloadFinishPlayMusic");
					Logger.debug("position", "position = "+position+";  Musicname="+entity.getTitle()+";   path = "+StoragePaths.MUSIC_DIR+entity.getTitle()+".mp3");

					// The path is built from the title exactly as currentPath was, so it names the
					// file the status test checked.
					intent.putExtra("musicPath", StoragePaths.MUSIC_DIR+entity.getTitle()+".mp3");

					context.startService(intent);
					if (context instanceof TaijiMainActivity)
						((TaijiMainActivity)context).showTab(2);
				}
			}

		});
		return convertView;
	}

	class ViewHolder {
		TextView positionText;
		TextView nameText;
		TextView statusText;
		ImageView playButton;
		RoundProgressBar progressBar;
		TextView failHint;
		RelativeLayout itemLayout;
		int position;
	}

	// 判断下载音乐存不存在该Path
	private void cacheIfMissing(String path) {
		// Inserts the path only when the file exists on disk and is not yet recorded, so repeated
		// binds add it once.
		if (new File(path).exists() && !musicStore.existsPath(path)) {

			musicStore.insertPath(path);
		}
	}

	
	/**
	 * Creates the folder if needed, refuses titles whose file would resolve outside it, then
	 * starts a DownloadThread. Its listener forwards progress, completion and failure to the
	 * handler only while holder.position still equals position, so a row recycled for another
	 * track is left alone. Completion also records the file in the DAO and requests the track's
	 * details by id whether or not the row still matches.
	 */
	public static void downloadMusic(Context context, final String uri, final String folderPath,final RoundProgressBar progressBar,final VideoItem item, final int position,final ViewHolder holder) {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// A title such as "../x" resolves outside the folder and is reported as message 11 without
		// downloading.
		if (!isInsideFolder(folder, item.getTitle() + ".mp3")) {
			handler.sendMessage(handler.obtainMessage(11, holder));
			return;
		}
		Logger.info("MusicAlbumAdapter", "MusicAlbumAdapter"+uri);
		final DownloadListener listener = new DownloadListener() {
			@Override
			public void onComplete(File f) {

				// Built the same way getView builds currentPath, so the row reads as downloaded on
				// its next bind.
				final String filePath = folderPath + item.getTitle() + ".mp3";

				musicInfo.setCourseId(filePath);
				musicStore.insertMusic(musicInfo);
				requestMusicInfo(item.getId());
				if (holder.position == position) {
					handler.sendMessage(handler.obtainMessage(10, holder));
				}
			}

			@Override
			public void onProgress(int totalSize, int current, File file) {
				// arg1 takes totalSize and arg2 takes current; case 12 divides arg2 by arg1.
				Message msg = handler.obtainMessage();
				msg.what=12;
				msg.arg1= totalSize;
				msg.arg2 =current;
				msg.obj = holder;
				if (holder.position == position) {
					handler.sendMessage(msg);
				}
				
			}

			@Override
			public void onFail(String msg) {
				super.onFail(msg);
				if (holder.position == position) {
					handler.sendMessage(handler.obtainMessage(11, holder));
				}

			}

			@Override
			public void onStateChanged(int state) {
				super.onStateChanged(state);
			}

		};

		DownloadThread downloadThread = new DownloadThread(uri, folderPath, item.getTitle()+".mp3", listener);
		downloadThread.start();
	}
	
	private static boolean isInsideFolder(File folder, String name) {
		try {
			String base = folder.getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			// Canonical paths are compared with a trailing separator so a sibling such as music2/x
			// does not count as inside music; any IOException counts as outside.
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 请求音乐信息
	 */
	private static void requestMusicInfo(final String id) {

		// The response is ignored; only the request is sent.
		ResultCallback callback = new ResultCallback() {
			public void onResult(ApiResponse resp, JSONObject data) {

			}

		};

		MusicApi musicApi = new MusicApi();
		musicApi.queryMusicById(callback, id);
	}

}
