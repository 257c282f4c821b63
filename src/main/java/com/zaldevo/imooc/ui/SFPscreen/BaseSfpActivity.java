/*
 * Plays a three-part courseware screen: video, a slide list and, in subclasses, an optional
 * thumbnail strip. onCreate sizes the views from ratios, then reads the manifest through a
 * TextLoadTask. showSlides turns the entries into chapters and slides and starts the first slide.
 * From then on two paths move the current slide: a one-second timer follows playback through
 * onTimeChanged, and clicks jump playback to a slide through playItem. currentItem and
 * playingChapter are the shared state. Both lists redraw by notifyDataSetChanged, and the list's
 * observer then scrolls to currentItem.
 */
package com.zaldevo.imooc.ui.SFPscreen;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.course.plugin.app.R;

import com.jalnorio.common.util.ToastUtil;
import com.jalnorio.media.JalnorioMediaPlayerMP4Fragment;
import com.jalnorio.taiji.util.BitmapUtils;
import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.download.UserSession;
import com.zaldevo.base.format.ManifestParser;
import com.zaldevo.base.model.PptItem;
import com.zaldevo.base.model.Presentation;
import com.zaldevo.imooc.logic.callback.LearningRecordServiceImpl;
import com.zaldevo.imooc.logic.callback.TextHolder;
import com.zaldevo.imooc.logic.callback.TextLoadTask;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.zaldevo.uikit.screen.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 三分屏课件播放的基类：视频（fm_video_screen）和幻灯片（fm_video_ppt），幻灯片随视频时间切换，点选幻灯片跳到它的时间。
 * extra "courseId"、"sectionId"、"isLocal"：离线缓存里打开（isLocal）时读下载任务缓存的课件，否则读 extra "url" 的课件。
 * 课件的章和幻灯片由 ManifestParser 从课件的清单（离线时为缓存的本地清单）读出。离开页面时提交看课件的时长。
 */
public abstract class BaseSfpActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** 视图 id → 高宽比，视图高度为屏幕宽度乘以它；在 onCreate 之前放入 */
	protected Map<Integer, Double> ratios = new HashMap<Integer, Double>();
	/** 缩略图条的适配器，没有缩略图条时为 null */
	protected ItemAdapter thumbnailAdapter;
	/** 幻灯片列表的适配器 */
	protected ItemAdapter adapter;
	/**
	 * Null until the slides are shown, which is why the timer checks it before calling
	 * onTimeChanged.
	 */
	protected PptItem currentItem;
	/** 全部幻灯片，按章的顺序 */
	protected List<PptItem> chapterItems = new ArrayList<PptItem>();
	/**
	 * Looked up by fragment id in onCreate and released in onDestroy.
	 */
	protected JalnorioMediaPlayerMP4Fragment player;
	private int layoutId;
	private ListView pptList;
	/** 章的标识 → 章的视频地址 */
	private Map<String, String> videoUrls = new HashMap<String, String>();
	/**
	 * The chapter whose video the player holds. playItem compares it by reference, so the video is
	 * reloaded only when a slide from another chapter is chosen.
	 */
	private PptItem playingChapter;
	/** 这次显示开始计时的时刻 */
	private long studyStart;
	private Handler handler = new Handler();
	/**
	 * Runs once a second while the activity is resumed and reposts itself each time, so onPause
	 * must remove it or it keeps polling the player after the screen is left.
	 */
	private Runnable timeTask = new Runnable() {

		@Override
		public void run() {
			if (currentItem != null && player.isPlaying()) {
				onTimeChanged(player.getCurrentPosition());
			}
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Must be called before super.onCreate, because onCreate inflates this layout id.
	 */
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * 初始化子类的视图，在幻灯片列表之前
	 */
	public abstract void initViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		player = (JalnorioMediaPlayerMP4Fragment) getFragmentManager().findFragmentById(R.id.fm_video_screen);
		player.initPlayer();
		pptList = (ListView) findViewById(R.id.lv_ppt);
		adapter = new ItemAdapter(this, R.layout.sfp_ppt_item_layout) {

			@Override
			protected void convert(ViewHolder holder, Object item) {
				PptItem data = (PptItem) item;
				MCImageView pptView = (MCImageView) holder.getView(R.id.iv_ppt);
				if (data.isLocalImage()) {
					pptView.setImageBitmap(BitmapUtils.loadBitmap(data.getImagePath()));
				} else {
					pptView.setDefaultImageResId(R.drawable.course_default_bg);
					pptView.setErrorImageResId(R.drawable.pic_load_fail_small);
					pptView.setImageUrl(data.getImagePath());
				}
			}
		};
		// Whenever the slides are redrawn, the list shows the current one.
		adapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				pptList.setSelection(chapterItems.indexOf(currentItem));
			}
		});
		// Called before the list gets its adapter and before loadSlides, so a subclass can create
		// thumbnailAdapter here and have showSlides fill it.
		initViews();
		pptList.setAdapter(adapter);
		pptList.setOnItemClickListener(this);
		layoutViews();
		loadSlides();
	}

	/**
	 * 按 ratios 设定各视图的高度
	 */
	private void layoutViews() {
		int width = ScreenUtils.getInstance(this).getScreenWidth(this);
		for (Map.Entry<Integer, Double> ratio : ratios.entrySet()) {
			View view = findViewById(ratio.getKey());
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = width;
			// Example: a screen width of 1080 with a ratio of 9/16 gives 607.5, which the int cast
			// truncates to a height of 607.
			params.height = (int) (width * ratio.getValue());
			view.setLayoutParams(params);
		}
		View media = findViewById(R.id.fm_video_screen);
		// The video height is read back after the loop, so it is ratio-based only when
		// fm_video_screen is in ratios. Subclasses may override onLayoutChanged to place the video
		// differently.
		onLayoutChanged(width, media.getLayoutParams().height, (RelativeLayout.LayoutParams) media.getLayoutParams());
	}

	/**
	 * 视频区域的大小定下后调用
	 */
	public void onLayoutChanged(int width, int height, RelativeLayout.LayoutParams mediaParams) {
		mediaParams.width = width;
		mediaParams.height = height;
		findViewById(R.id.fm_video_screen).setLayoutParams(mediaParams);
	}

	/**
	 * 离线缓存里打开时为课件的缓存文件夹（取自下载任务），否则为 null
	 */
	private String getLocalDir() {
		// A null result makes loadSlides fetch the manifest from the "url" extra instead of
		// reading the local one.
		if (!getIntent().getBooleanExtra("isLocal", false)) {
			return null;
		}
		// Download tasks are keyed by the section id followed by "SFP".
		DownloadTask task = UserSession.tasks.get(getIntent().getStringExtra("sectionId") + "SFP");
		return task == null ? "" : task.getSection().getCoursewareDir();
	}

	private void loadSlides() {
		final String localDir = getLocalDir();
		final String coursewareUrl = getIntent().getStringExtra("url");
		final List<Presentation> presentations = new ArrayList<Presentation>();
		// getText fills presentations and returns null, and setText ignores that value and builds
		// the lists from presentations. Any exception is printed and swallowed, so whatever was
		// parsed up to that point is still shown, and an empty result ends in the load-failed
		// toast.
		new TextLoadTask(new TextHolder() {

			@Override
			public String getText() {
				try {
					if (localDir != null) {
						ManifestParser.readManifest(new File(localDir + ManifestParser.LOCAL_MANIFEST), presentations);
					} else {
						ManifestParser.loadPresentations(coursewareUrl, presentations);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void setText(String value) {
				showSlides(presentations, localDir != null);
			}
		}).execute();
	}

	/**
	 * Walks the entries in manifest order. A chapter entry becomes the current chapter and records
	 * its video URL, and each later slide entry is tied to it. Example: C1, s1, s2, C2, s3 gives
	 * slides s1, s2, s3 with chapters C1, C1, C2. A slide that comes before any chapter gets a
	 * null chapter.
	 */
	private void showSlides(List<Presentation> presentations, boolean local) {
		PptItem chapter = null;
		for (Presentation presentation : presentations) {
			PptItem item = new PptItem();
			item.setLabel(presentation.getId());
			if (presentation.isChapter()) {
				chapter = item;
				videoUrls.put(presentation.getId(), presentation.getVideoUrl());
			} else {
				item.setChapter(chapter);
				item.setLocalImage(local);
				item.setImagePath(presentation.getThumbImage());
				item.setStartTime(presentation.getTime());
				chapterItems.add(item);
			}
		}
		// When there are no slides at all, nothing is played and the adapters are left empty.
		if (chapterItems.isEmpty()) {
			ToastUtil.show(this, getString(R.string.sfp_load_failed));
			return;
		}
		if (thumbnailAdapter != null) {
			thumbnailAdapter.setItems(chapterItems);
		}
		adapter.setItems(chapterItems);
		// Starting on the first slide also loads its chapter's video, because playingChapter is
		// still null.
		playItem(chapterItems.get(0));
	}

	/**
	 * 播放幻灯片所在章的视频，从幻灯片的时间开始
	 */
	private void playItem(PptItem item) {
		// Set before the notify below, so the list observer scrolls to the new slide.
		currentItem = item;
		if (item.getChapter() != playingChapter) {
			playingChapter = item.getChapter();
			player.setVideoPath(videoUrls.get(playingChapter.getLabel()));
			player.start();
		}
		// Seeks even within the same chapter, so clicking a slide jumps playback to its start
		// time.
		player.seekTo(item.getStartTime());
		adapter.notifyDataSetChanged();
		if (thumbnailAdapter != null) {
			thumbnailAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is taken from whichever adapter the clicked list uses, so this handler serves
		// the slide list and any thumbnail list.
		playItem((PptItem) parent.getAdapter().getItem(position));
	}

	/**
	 * 视频播放到 position 毫秒：当前幻灯片换成本章里开始时间不晚于它的最后一张
	 */
	public void onTimeChanged(int position) {
		// Scans only the current chapter's slides and stops at the first one that starts after
		// position, so a chapter's slides must be in rising start order. Example: start times 0,
		// 30000 and 60000 with position 45000 select the 30000 slide.
		PptItem current = null;
		for (PptItem item : chapterItems) {
			if (item.getChapter() == currentItem.getChapter()) {
				if (item.getStartTime() > position) {
					break;
				}
				current = item;
			}
		}
		// Redraws only when the slide actually changes, not on every tick of the timer.
		if (current != null && current != currentItem) {
			currentItem = current;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(timeTask, 1000);
		// The study clock restarts each time the screen is shown, so every onPause reports only
		// the time since the last resume.
		studyStart = SystemClock.elapsedRealtime();
	}

	/**
	 * 离开时把这次看课件的时长（秒）提交给学习记录服务
	 */
	@Override
	protected void onPause() {
		handler.removeCallbacks(timeTask);
		// Whole seconds, truncated: 2999 ms counts as 2. The same value is sent for both duration
		// arguments.
		String seconds = String.valueOf((SystemClock.elapsedRealtime() - studyStart) / 1000);
		new LearningRecordServiceImpl().submitStudyTime(getIntent().getStringExtra("courseId"),
				getIntent().getStringExtra("sectionId"), seconds, seconds, ContentType.MC_COURSEWARE_TYPE, null, this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		player.release();
		super.onDestroy();
	}
}
