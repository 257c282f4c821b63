/*
 * Hosts one course's learning page. onCreate wires the player fragment and the chapter and detail
 * fragments from the layout. The fragments call back into playSection and read getCourse and
 * getCurrentSection. Study time is measured only for video sections, from studyStart to whichever
 * comes first: the next section, onPause, or the end of the page's life. The time is then
 * submitted once and the clock is reset to 0. onPause and onResume use wasPlaying to pause the
 * video and restart it with a fresh clock, so time spent away is never counted.
 */
package com.jalnorio.taiji.ui.course;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnorio.common.util.ToastUtil;
import com.jalnorio.media.JalnorioMediaPlayerMP4Fragment;
import com.jalnorio.taiji.R;
import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.callback.LearningRecordServiceImpl;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.callback.MCTestDataLoader;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.ui.SFPscreen.FlashSFPScreenActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.zaldevo.imooc.ui.mymooc.PicTxtWebviewActivity;
import com.zaldevo.imooc.ui.note.MCNoteMainActivity;
import com.zaldevo.imooc.ui.notic.MCNoticeListActivity;
import com.zaldevo.imooc.ui.question.MCQuestionMainActivity;
import com.zaldevo.imooc.ui.selftesting.MCTestDoActivity;
import com.zaldevo.imooc.ui.themeforum.ThemeForumInfoActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.ChapterDownloadView;
import com.zaldevo.uikit.screen.ScreenUtils;

import java.util.List;

/**
 * 课程学习页：上方播放视频小节，下方是章节和详情两个标签页，旁边是课程的笔记、问答、讨论和通知入口，
 * 标题栏的"缓存"选择要缓存的小节。
 * 章节里点选的小节按类型播放：视频在本页播放，三分屏课件、自测和其他小节打开各自的页面。
 * 离开视频小节时把学习时长提交给学习记录服务。
 */
public class ShowMoocActivity extends BaseActivity implements View.OnClickListener,
		JalnorioMediaPlayerMP4Fragment.PlayerCallback, BaseTitleView.RightTextListener {

	/**
	 * Read from the "course" extra; onCreate uses it right away, so the extra must be present.
	 */
	private Course course;
	/**
	 * Null until the first playSection call. Any time studyStart is above 0, this is already set.
	 */
	private CourseItem currentSection;
	private JalnorioMediaPlayerMP4Fragment player;
	private ChapterFragment chapterFragment;
	private CourseDetailFragment detailFragment;
	private TextView chapterTab;
	private TextView detailTab;
	/** 当前视频小节开始计时的时刻，0 表示没有在计时 */
	private long studyStart;
	/**
	 * True only between an onPause that paused a timed video and the next onResume, which consumes
	 * it.
	 */
	private boolean wasPlaying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments of the layout read the course from this activity, so it is set first.
		course = (Course) getIntent().getSerializableExtra("course");
		// super.onCreate runs after course is set, as the note above explains.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_mooc_layout);
		BaseTitleView titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		titleView.setTitle(course.getName());
		titleView.setRightText(getString(R.string.course_download_label));
		titleView.setRigTextListener(this);
		FragmentManager fm = getFragmentManager();
		// The fragments exist only after setContentView, so these lookups must follow it.
		player = (JalnorioMediaPlayerMP4Fragment) fm.findFragmentById(R.id.fm_video_screen);
		chapterFragment = (ChapterFragment) fm.findFragmentById(R.id.fm_chapter);
		detailFragment = (CourseDetailFragment) fm.findFragmentById(R.id.fm_detail);
		// The callback is attached before initPlayer, so readiness events reach onPlayerReady.
		player.setPlayerCallback(this);
		player.initPlayer();
		chapterTab = (TextView) findViewById(R.id.tv_chapter);
		detailTab = (TextView) findViewById(R.id.tv_detail);
		chapterTab.setOnClickListener(this);
		detailTab.setOnClickListener(this);
		// These four entries share onClick, which picks the target screen by view id.
		for (int id : new int[] { R.id.tv_note, R.id.tv_question, R.id.tv_forum, R.id.tv_notice }) {
			findViewById(id).setOnClickListener(this);
		}
		// Runs last, because showTab uses both tab views and both fragments found above.
		showTab(true);
	}

	/**
	 * Read by the fragments in the layout, which is why course is set before super.onCreate.
	 */
	public Course getCourse() {
		return course;
	}

	public CourseItem getCurrentSection() {
		return currentSection;
	}

	/**
	 * 播放章节里点选的小节
	 */
	public void playSection(CourseItem section) {
		// Must run before currentSection changes, or the elapsed time would be credited to the
		// newly chosen section.
		submitStudyTime();
		currentSection = section;
		// Called after currentSection is updated, so getCurrentSection already returns the new
		// section.
		chapterFragment.highlightCurrentSection();
		ContentType type = section.getItemType();
		if (type == ContentType.MC_VIDEO_TYPE) {
			player.setVideoPath(section.getContentUrl());
			player.start();
			// Only video sections start the clock. Other types leave studyStart at the 0 set by
			// submitStudyTime, so their time is not counted here.
			studyStart = SystemClock.elapsedRealtime();
		} else if (type == ContentType.MC_COURSEWARE_TYPE) {
			// Coursewares titled "FLASH" have no slide thumbnails.
			Intent intent = new Intent(this, section.getTitle().contains("FLASH") ? FlashSFPScreenActivity.class
					: MCSFPScreenActivity.class);
			// The courseware screen gets the course and section ids, a flag saying the content is
			// remote, and the content URL.
			intent.putExtra("courseId", course.getId());
			intent.putExtra("isLocal", false);
			intent.putExtra("sectionId", section.getId());
			intent.putExtra("url", section.getContentUrl());
			startActivity(intent);
		} else if (type == ContentType.MC_EVALUATION_TYPE) {
			openTest(section);
		} else {
			// Any type not matched above falls through to the generic page, which receives the
			// whole section.
			Intent intent = new Intent(this, PicTxtWebviewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("section", section);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 自测小节的 id 即自测的 id
	 */
	private void openTest(CourseItem section) {
		// Loads asynchronously; the test screen opens from the listener, not from this method.
		new MCTestDataLoader().loadTest(section.getId(), new ListLoadListener() {

			@Override
			public void onLoaded(ApiResponse response, List list) {
				// On success only the first loaded test is opened.
				if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS && list.size() > 0) {
					Intent intent = new Intent(ShowMoocActivity.this, MCTestDoActivity.class);
					intent.putExtra("MCTestModel", (MCTestModel) list.get(0));
					startActivity(intent);
				} else if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE) {
					ToastUtil.show(ShowMoocActivity.this, getString(R.string.download_nonetwork_label));
				} else {
					ToastUtil.show(ShowMoocActivity.this, response.getMessage());
				}
			}
		}, this);
	}

	/**
	 * 提交当前视频小节从开始计时到现在的学习时长（秒）
	 */
	private void submitStudyTime() {
		// Returns without doing anything when no video is being timed, so repeated calls are
		// harmless.
		if (studyStart > 0) {
			// Integer division drops the fraction: a clock started at 120000 ms and read at 185500
			// ms gives 65 seconds.
			long seconds = (SystemClock.elapsedRealtime() - studyStart) / 1000;
			// Reset before submitting, so the same stretch is never sent twice, for example by
			// onPause followed by playSection.
			studyStart = 0;
			new LearningRecordServiceImpl().submitStudyTime(course.getId(), currentSection.getId(),
					String.valueOf(seconds), String.valueOf(currentSection.getDuration()),
					currentSection.getItemType(), null, this);
		}
	}

	/**
	 * 标题栏的"缓存"：在弹出窗口里选择要缓存的小节
	 */
	@Override
	public void onRightTextClick() {
		// Built from the chapter fragment's current items, so it reflects whatever the chapter
		// list has loaded.
		ChapterDownloadView chooser = new ChapterDownloadView(this, chapterFragment.getItems(), course);
		// Focusable and full screen, so it takes input until it is dismissed.
		PopupWindow popup = new PopupWindow(chooser, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Hands the view the popup that holds it.
		chooser.setPop(popup);
		popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Shows one fragment and hides the other, and colours the selected tab. Each fragment is told
	 * whether it is visible.
	 */
	private void showTab(boolean chapter) {
		findViewById(R.id.fm_chapter).setVisibility(chapter ? View.VISIBLE : View.GONE);
		findViewById(R.id.fm_detail).setVisibility(chapter ? View.GONE : View.VISIBLE);
		int selected = getResources().getColor(R.color.theme_color);
		int normal = getResources().getColor(R.color.text_color1);
		chapterTab.setTextColor(chapter ? selected : normal);
		detailTab.setTextColor(chapter ? normal : selected);
		chapterFragment.setUserVisible(chapter);
		detailFragment.setUserVisible(!chapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The two tab views only switch tabs and never start a screen.
		if (id == R.id.tv_chapter || id == R.id.tv_detail) {
			showTab(id == R.id.tv_chapter);
			return;
		}
		// Any registered id other than note, question or notice, which here means only the forum
		// entry, opens the forum screen.
		Intent intent = new Intent(this, id == R.id.tv_note ? MCNoteMainActivity.class
				: id == R.id.tv_question ? MCQuestionMainActivity.class
				: id == R.id.tv_notice ? MCNoticeListActivity.class : ThemeForumInfoActivity.class);
		intent.putExtra("courseId", course.getId());
		if (id == R.id.tv_forum) {
			// 讨论打开课程数据里指定的主题
			intent.putExtra("themeId", course.getThemeId());
		}
		startActivity(intent);
	}

	/**
	 * 全屏时播放器占满屏幕高度，退出全屏时恢复
	 */
	@Override
	public void onPlayerReady(JalnorioMediaPlayerMP4Fragment player) {
		// Changes the height on the existing layout params and sets them back, so the view lays
		// out again at the new size.
		View playerView = player.getView();
		ViewGroup.LayoutParams params = playerView.getLayoutParams();
		params.height = player.isFullScreen() ? ScreenUtils.getInstance(this).getScreenHeight(this)
				: getResources().getDimensionPixelSize(R.dimen.course_player_height);
		playerView.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts only a video this page paused itself. A fresh clock start leaves the time spent
		// away uncounted.
		if (wasPlaying) {
			wasPlaying = false;
			player.start();
			studyStart = SystemClock.elapsedRealtime();
		}
	}

	@Override
	protected void onPause() {
		// The check must run before submitStudyTime, which sets studyStart to 0. In the other
		// order, wasPlaying would never be set and the video would not resume.
		if (studyStart > 0 && player.isPlaying()) {
			player.pause();
			wasPlaying = true;
		}
		// Submits the time up to now whether or not the player was playing.
		submitStudyTime();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the player before the activity goes away.
		player.release();
		super.onDestroy();
	}
}
