/*
 * Plays music files through a single MediaPlayer. On creation it scans a folder on external
 * storage with Mp3LoadTask, whose onLoaded callback merges the results into playlist. It also
 * registers MusicPlayReceiver for play, pause, stop and download-finished broadcasts.
 * startPlayback records currentPath and currentSong and chains playNext on completion, using the
 * play mode stored in the "mode" preferences. The public static currentPath and playing fields
 * carry playback state. A single OnMusicChangeListener, which a bound client can set through
 * MusicBinder, hears every change of song or list.
 */
package com.jalnorio.taiji.ui.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.CacheRecord;
import com.jalnorio.taiji.ui.activity.PracticeActivity;
import com.jalnorio.taiji.ui.task.Mp3LoadTask;
import com.jalnorio.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicPlayService extends Service implements Mp3LoadTask.Mp3LoadListener {
	private static final String TAG = "MusicPlayService";
	private final IBinder binder = new MusicBinder();
	private List<CacheRecord> playlist;

	/**
	 * Static, so it outlives a single service instance. playMusic compares against it to choose
	 * between toggling and starting a new track, and the stop action clears it to empty.
	 */
	public static String currentPath = "";// 当前播放歌曲的路径
	public static boolean playing = false;//现在是否正在播放音乐

	public MediaPlayer mediaPlayer = null;

	private int playPosition = 0;
	private MusicPlayReceiver receiver;// 播放音乐状态的广播接受者
	/**
	 * Set only by playNext; -1 means no index yet, which getCurrentSongPath treats as no song.
	 */
	private int currentIndex = -1;
	private Context context;
	int lastIndex;
	int startIndex = 0;

	/**
	 * A message with what 0 reruns scanMusic.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				scanMusic();
				break;
			}

		}
	};

	CacheRecord currentSong = null;

	@Override
	public void onCreate() {
		super.onCreate();

		if (isPlaying()) {
			stopSelf();
		}

		// 绑定者用setContext换成自己的Activity
		context = this;
		// 存放音乐的list集合
		playlist = new ArrayList<CacheRecord>();
		//开始加载音乐
		scanMusic();

		//初始化
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		//广播接收者
		registerMusicReceiver();
	}

	/**
	 * Starts an asynchronous Mp3LoadTask over the taiji/taijimuisc folder under external storage.
	 * The results arrive in onLoaded.
	 */
	public void scanMusic() {

		Mp3LoadTask loader = new Mp3LoadTask(this);
		loader.setListener(this);

		File file = Environment.getExternalStorageDirectory();

		String[] params = new String[1];

		File path = file.getAbsoluteFile();

		params[0] = path + "/taiji/taijimuisc/";

		loader.execute(params);

	}

	/**
	 * 注册广播接收者
	 */
	private void registerMusicReceiver() {
		receiver = new MusicPlayReceiver();
		IntentFilter filter = new IntentFilter();

		// Registers four actions, one per branch of MusicPlayReceiver.onReceive.
		filter.addAction("playMusic");//播放音乐的广播
		filter.addAction("pauseMusic");//暂停音乐的广播
		filter.addAction(PracticeActivity.STOP_SERVICE_ACTION); //停止服务的广播
		filter.addAction("downloadFinishPlayMusic"); //播放下载完的
		registerReceiver(receiver, filter);
	}

	/**
	 * Set when a pause broadcast arrives while nothing plays. It then blocks playMusic broadcasts
	 * until a later pause broadcast arrives during playback.
	 */
	private boolean pausedByUser = false;

	/**
	 * 对music相关广播
	 */
	class MusicPlayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			Logger.debug("MusicPlayService","MusicPlayService*-***MusicPlayReceiver");
			//收到播放音乐的广播
			if (action.equals("playMusic")) {
				if(pausedByUser) return;
				//启动或者暂停播放
				togglePlayPause();
			}
			//收到停止服务的广播
			if (action.equals(PracticeActivity.STOP_SERVICE_ACTION)) { //停止服务
				// Stop only pauses and saves the position. It clears currentPath so a later
				// playMusic call with the same path restarts the track instead of toggling.
				if (!isPlaying()) { //没有播放
					return;
				}
				playPosition = mediaPlayer.getCurrentPosition();
				currentPath = "";
				mediaPlayer.pause(); //播放暂停
				notifyMusicChanged(currentSong);
			}
			//暂停音乐的广播
			if (action.equals("pauseMusic")) {

				if (!isPlaying()) {//停止状态
					 pausedByUser = true;
					return;
				} else {
					pausedByUser = false;
					togglePlayPause();
				}

			}
			//下载完，自动播放
			if (action.equals("downloadFinishPlayMusic")) {
				String musicPath = intent.getStringExtra("musicPath");
				// Finds the record whose cache key equals the path: with duplicates the last match
				// wins, and it stays null if none matches.
				CacheRecord currentSong = null;
				for (CacheRecord item : playlist) {
					if (item.getCacheKey().equals(musicPath)) {
						currentSong = item;
					}
				}

				startPlayback(musicPath); //播放由musicPath指定的路径的音乐
				notifyMusicChanged(currentSong);
				Logger.debug("MusicPlayService","MusicPlayServicemusicPath =====" + musicPath);
			}
		}
	}
	//同一首则暂停或继续，否则播放新的
	public void playMusic(String musicPath) {
		if (currentPath.equals(musicPath)) {
			togglePlayPause();
		} else {
			startPlayback(musicPath);
		}
	}
	//播放音乐，musicPath为音乐路径path
	public void startPlayback(String musicPath){
		if (TextUtils.isEmpty(musicPath)) return;
		Logger.debug("MusicPlayService","MusicPlayServiceplayMusic musicPath =====" + musicPath);
		try {
			// reset returns the player to idle so a new data source can be set, whether or not
			// something was playing.
			mediaPlayer.reset();
			// A path ending in innerMusic plays the bundled raw resource instead of a file.
			if (musicPath.endsWith("innerMusic")) {
				Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.gaoshanliushui);
				mediaPlayer.setDataSource(context, uri);
			} else {
				mediaPlayer.setDataSource(musicPath); // 指定播放音乐的路径
			}
			// prepare blocks the calling thread until the source is ready. An IOException here is
			// only printed and leaves currentPath and playing unchanged.
			mediaPlayer.prepare();
			mediaPlayer.start();
			// Also starting the service keeps it running after every client unbinds.
			startService(new Intent(context, MusicPlayService.class));

			currentPath = musicPath;
			playing = true;
			currentSong = null;
			for (CacheRecord item : playlist) {
				if (item.getCacheKey().equals(musicPath)) {
					currentSong = item;
				}
			}
			//音乐播放完成，进行下一首操作
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { //播放完毕时进行循环处理
				@Override
				public void onCompletion(MediaPlayer mp) {
					//根据模式自动播放下一首
					playNext(musicPath);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Finds the last playlist index whose cache key equals currentSongPath, or 0 if none does. It
	 * reads the mode (0 random, 1 sequential, default 1) and plays the record at the next index.
	 * Example: five songs, current at index 4, mode 1 gives 5, which wraps to 0.
	 */
	public void playNext(String currentSongPath) {
		int index = 0;//当前的播放位置
		for (int i=0;i<playlist.size();i++){
			if (currentSongPath.equals(playlist	.get(i).getCacheKey())){ //只要路径相同
				index = i;
			}
		}
		SharedPreferences sp = getSharedPreferences("mode",
				Context.MODE_PRIVATE);
		int mode = sp.getInt("mode", 1); //默认顺序播放
		//更新下一首
		currentIndex = getNextIndex(mode,index);
		startPlayback(playlist.get(currentIndex).getCacheKey());//开始播放
        notifyMusicChanged(currentSong);
	}

	/**
	 * 获取下一个index
	 * @param mode 播放模式
	 * @param currentIndex 当前音乐列表位置
	 * @return
	 */
	public  int  getNextIndex(int mode,int currentIndex){
			// Mode 0 picks any index at random and mode 1 steps forward, wrapping past the end.
			// Any other mode returns the index unchanged.
			switch(mode){
            case 0: //随机播放
                  currentIndex  = new Random().nextInt(playlist.size());
                  break;
          case 1:
              currentIndex++;
              if(currentIndex == playlist.size())
              currentIndex = 0;
              break;
			}
		if(playlist.size() == 0){
			currentIndex=-1;
		}
		return currentIndex;
	}

	public boolean isPlaying() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Pausing also calls stopSelf, which ends the started state, so the service lives on only
	 * while clients stay bound. Resuming calls start on the prepared player. Both branches notify
	 * the listener with currentSong.
	 */
	public void togglePlayPause() {
		if (isPlaying()) {
			mediaPlayer.pause();
			playing = false;
			stopSelf();
		} else {
			mediaPlayer.start();
			playing = true;
		}
		notifyMusicChanged(currentSong);
	}

	/**
	 * 音乐页点已下载的音乐时以"downloadFinishPlayMusic"启动本服务，同播放下载完的广播一样处理
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Acts only on a downloadFinishPlayMusic start intent, handing it to the registered
		// receiver. START_NOT_STICKY keeps the system from recreating the service with a null
		// intent after killing it.
		if (intent != null && "downloadFinishPlayMusic".equals(intent.getAction())) {
			receiver.onReceive(this, intent);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public String getCurrentSongName() {
		return playlist.get(currentIndex).getFilePath();
	}

	public String getCurrentSongPath() {
		// Returns null until playNext has set an index.
		return playlist != null && currentIndex != -1 ? playlist.get(currentIndex).getCacheKey() : null;
	}


	/**
	 * Replaces the context used for the raw resource URI and for startService in startPlayback.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public List<CacheRecord> getPlaylist(){
		return playlist;
	}

	@Override
	public void onDestroy() {
		// The listener receives null only if playback was active. The player is then released and
		// the receiver unregistered.
		if (mediaPlayer.isPlaying()) {
			notifyMusicChanged(null);
		}
		mediaPlayer.release();

		unregisterReceiver(receiver);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);

	}


	public interface OnMusicChangeListener {
		void onSongChanged(CacheRecord nextRecord);
	}

	private OnMusicChangeListener listener = null;

	public void setOnMusicChangeListener(OnMusicChangeListener listener) {
		this.listener = listener;

	}

	/**
	 * The single listener receives null when the list changes or the service is destroyed while
	 * playing.
	 */
	private void notifyMusicChanged(CacheRecord song) {
		if (listener != null) {
			listener.onSongChanged(song);
		}

	}

	@Override
	public void onLoaded(List<CacheRecord> mp3s) {
		if (mp3s != null) {
			synchronized (playlist) {
				//不在当前列表，添加
				List<CacheRecord> copy = new ArrayList<CacheRecord>(playlist);
				for (CacheRecord mp3 : mp3s) {
					CacheRecord entity = null;
					for (CacheRecord rec : copy) {
						if (rec.getCacheKey().equals(mp3.getCacheKey())) {
							entity = rec;
							break;
						}
					}

					if (entity != null) {
						copy.remove(entity);
					} else {

						playlist.add(mp3);
					}
				}

				//当前列表中有，但是扫描出来的列表没有的移除（与“复制”的列表擦除的交集）
				if (copy.size() > 0) {
					playlist.removeAll(copy);
				}

				notifyMusicChanged(null);
			}
		}

	}

	@Override
	public void onEmpty() {
	}

	/**
	 * Returned from onBind, so bound clients can call getService and use the public methods
	 * directly.
	 */
	public class MusicBinder extends Binder{

        public MusicPlayService getService(){

            return MusicPlayService.this;

        }

    }

}
