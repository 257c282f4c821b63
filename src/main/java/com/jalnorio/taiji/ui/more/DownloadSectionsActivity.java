/*
 * Lists a course's sections that can be downloaded or played offline. It lets the user start,
 * pause or resume each download, open a playable section, and delete several sections in an edit
 * mode. onCreate reads the course id and name, then builds views, listeners and the list adapter.
 * It then asks a ContentLoader for the sections, with this activity as the listener, and registers
 * a broadcast receiver. onLoaded filters and sorts the result into the adapter. Each bound row
 * attaches a DownloadListener to its task; the listener posts messages to downloadHandler, which
 * finds that row's widgets by tag and updates them. editMode and selectedItems are shared by the
 * title button, the bottom bar, row binding and item clicks.
 */
package com.jalnorio.taiji.ui.more;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.ActivityTracker;
import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.download.DownloadListener;
import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.download.CourseSection;
import com.zaldevo.base.download.UserSession;
import com.jalnorio.common.util.Logger;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.callback.ContentLoader;
import com.zaldevo.imooc.logic.callback.ContentLoaderImpl;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.util.DownloadUtils;
import com.zaldevo.imooc.ui.SFPscreen.FlashSFPScreenActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
import com.zaldevo.imooc.ui.download.OfflinePlayerActivity;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.NetworkDialog;
import com.jalnorio.common.update.DialogUtils;
import com.jalnorio.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 小节下载
 */
public class DownloadSectionsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ListLoadListener {
	private ListView listView; // 数据展示列表
	private String courseId;
	private String courseName;
	private TextView checkAllText;
	private TextView deleteText;
	/**
	 * When true, rows show check boxes instead of download buttons, the bottom bar is visible and
	 * taps toggle selection instead of controlling downloads.
	 */
	private boolean editMode = false;
	private LinearLayout bottomLayout;
	private ItemAdapter sectionAdapter;
	private ContentLoader sectionLoader;
	/**
	 * Holds the same object references that the adapter holds, so contains and remove match by
	 * identity unless CourseSection overrides equals.
	 */
	private List<CourseSection> selectedItems = new ArrayList<CourseSection>();

	private BaseTitleView titleView;

	private static String logTag = DownloadSectionsActivity.class
			.getSimpleName();
	private UserSession downloadManager;
	/**
	 * Set when the delete confirmation is shown; both dialog callbacks dismiss through this field.
	 */
	private Dialog confirmDialog;

	/**
	 * Message codes: 0 started, 1 progress (arg1 downloaded, arg2 total), 2 finished, 3 error, 4
	 * redraw only. Views are found through the tags set in bindView. A row that is not currently
	 * shown yields null, and that widget is skipped.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CourseSection sectionItem = null;
			CourseSection localSection = null;
			ImageView imageButton = null;
			TextView sizeTextView = null;
			SeekBar seekBar = null;

			if (msg.obj != null) {
				sectionItem = (CourseSection) msg.obj;
				seekBar = (SeekBar) listView.findViewWithTag("mSeekbar_"
						+ sectionItem.getId());
				imageButton = (ImageView) listView
						.findViewWithTag("download_controll_"
								+ sectionItem.getId());
				sizeTextView = (TextView) listView.findViewWithTag("media_size_"
						+ sectionItem.getId());
				// The callback's section may be a different object from the adapter's item, so the
				// matching list item is looked up by id to receive the new path and size.
				localSection = findSectionById(sectionItem.getId());
			}
			if (localSection != null) {
				localSection.localPath = sectionItem.localPath;
				localSection.fileSize = sectionItem.fileSize;
			}
			switch (msg.what) {
			case 0:

				if (imageButton != null) {
					// Level 2 is the state that onItemClick treats as pause, so the next tap
					// pauses this download.
					imageButton.getBackground().setLevel(2);
				}
				break;
			case 1:

				if (seekBar != null) {
					seekBar.setProgress(sectionItem.getProgress());
				}
				if (sizeTextView != null) {
					// Sizes arrive as ints from onProgress, for example arg1 1048576 and arg2
					// 4194304, shown as downloaded/total.
					sizeTextView.setText(DownloadUtils
							.formatSize(msg.arg1)
							+ "/"
							+ DownloadUtils.formatSize(msg.arg2));
				}
				break;
			case 2:

				if (seekBar != null) {
					seekBar.setVisibility(View.GONE);
				}
				if (imageButton != null) {
					imageButton.setVisibility(View.GONE);
				}
				if (sizeTextView != null) {
					// After finishing, the seek bar and button are hidden and only the total size
					// remains.
					sizeTextView.setText(DownloadUtils.formatSize(msg.arg2));
				}
				break;
			case 3:

				// The task is dropped from the manager only when an error text was supplied. The
				// button always falls back to level 1, so the next tap starts the download again.
				if (msg.getData().getString("error") != null) {
					System.out.println(msg.getData().getString("error"));
					downloadManager.removeDownload(new DownloadTask(sectionItem));
				}
				if (imageButton != null) {
					imageButton.getBackground().setLevel(1);
				}
				break;
			case 4:
				// Sent with no object 300 ms after a tap, so the rebind sees the task state that
				// the manager changed.
				sectionAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Scans adapter items in order and returns the first whose id equals sectionId, or null.
	 * sectionId must not be null, because equals is called on it.
	 */
	public CourseSection findSectionById(String sectionId) {
		for (Iterator<?> iterator = sectionAdapter.getItems().iterator(); iterator
				.hasNext();) {
			CourseSection sectionItem = (CourseSection) iterator.next();
			if (sectionItem != null && sectionId.equals(sectionItem.getId())) {
				return sectionItem;
			}
		}

		return null;
	}

	/**
	 * The adapter is cleared first, so a result code other than success leaves the list empty.
	 * Flash-type sections are kept only when complete. Other sections are kept when not
	 * stream-only, or when stream-only and DownloadUtils reports their URL playable.
	 */
	@Override
	public void onLoaded(ApiResponse response, List list) {
		sectionAdapter.clear();
		List<CourseSection> displayList = new ArrayList<CourseSection>();
		if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
			for (Iterator itor = list.iterator(); itor.hasNext();) {
				CourseSection item = (CourseSection) itor.next();
				// 根据具体需求过滤数据项
				// 闪件只需要已经下载完毕的，视频的小节如果有播放地址，则认为可播放
				if (item.type == ContentType.MC_SFP_TYPE) {
					if (item.isComplete())
						displayList.add(item);
				} else if (!item.isStreamOnly() || DownloadUtils.isPlayable(item.getUrl(), DownloadSectionsActivity.this))
					displayList.add(item);
			}

			// Orders by chapter, then by section. For example (chapter 1, section 3), (2,1), (1,1)
			// becomes (1,1), (1,3), (2,1).
			Collections.sort(displayList, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					CourseSection leftItem = (CourseSection) lhs;
					CourseSection rightItem = (CourseSection) rhs;
					if (leftItem.getChapterSeq() > rightItem.getChapterSeq()) {
						return 1;
					} else if (leftItem.getChapterSeq() < rightItem
							.getChapterSeq()) {
						return -1;
					} else { // 若章节一样，按小节排序
						if (leftItem.getSectionSeq() > rightItem
								.getSectionSeq())
							return 1;
						else if (leftItem.getSectionSeq() < rightItem
								.getSectionSeq())
							return -1;
						else
							return 0;
					}
				}

			});
			sectionAdapter.setItems(displayList);

		}
	}

	/**
	 * Replaces the selection with every current adapter item.
	 */
	private void selectAll() {
		this.selectedItems.clear();
		this.selectedItems.addAll(sectionAdapter.getItems());
	}

	public void initViews() {

		titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		listView = (ListView) findViewById(R.id.mListView);
		listView.setOnItemClickListener(this);

		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		checkAllText = (TextView) findViewById(R.id.checkedAll_tv);
		deleteText = (TextView) findViewById(R.id.delete_tv);

		// The title is replaced only for a non-empty name, with a trailing space appended.
		if (courseName != null && !courseName.isEmpty())
			titleView.setTitle(courseName + " ");
		
		// The title's back arrow returns RESULT_OK and finishes, as the back key does in onKeyUp.
		titleView.findViewById(R.id.left_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void initListeners() {
		// The right title text toggles edit mode. Leaving it clears the selection and resets the
		// check-all label, and the final notify rebinds rows so check boxes appear or disappear.
		titleView.setRigTextListener(new BaseTitleView.RightTextListener() {

			@Override
			public void onRightTextClick() {
				if (editMode) {
					editMode = false;
					bottomLayout.setVisibility(View.GONE);
					titleView.setRightText(getString(R.string.download_edit_label));
					// 将下载编辑按钮修改为全选
					checkAllText.setText(getResources().getString(
							R.string.chapter_download_checkedall));
					selectedItems.clear();
				} else {
					editMode = true;
					bottomLayout.setVisibility(View.VISIBLE);
					titleView.setRightText(getString(R.string.cancel));
				}
				sectionAdapter.notifyDataSetChanged();
			}
		});
		checkAllText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.checkedAll_tv) {
			if (checkAllText.getText().equals(
					getResources().getString(
							R.string.chapter_download_uncheckedall))) {
				this.selectedItems.clear();
				sectionAdapter.notifyDataSetChanged();
				// 将下载编辑按钮修改为全选
				checkAllText.setText(getResources().getString(
						R.string.chapter_download_checkedall));
			} else {
				this.selectAll();
				sectionAdapter.notifyDataSetChanged();
				// 将下载编辑按钮修改为取消全选
				checkAllText.setText(getResources().getString(
						R.string.chapter_download_uncheckedall));

			}

		} else if (id == R.id.delete_tv) {
			// With nothing selected, the delete button only leaves edit mode.
			if (selectedItems.size() > 0) {
				NetworkDialog dialog = new NetworkDialog(this,
						getString(R.string.download_network_title),
						getString(R.string.delete_download_label, selectedItems.size()));
				dialog.setNetworkListener(new NetworkDialog.NetworkListener() {

					@Override
					public void onCancel() {
						confirmDialog.dismiss();
					}

					@Override
					public void onConfirm() {
						// 删除数据库和本地文件
						for (CourseSection sectionItem:selectedItems) {
							downloadManager.removeDownload(sectionItem.getId());
						}

						sectionAdapter.removeItems(selectedItems);
						selectedItems.clear();
						editMode = false;
						bottomLayout.setVisibility(View.GONE);
						titleView.setRightText(getString(R.string.download_edit_label));
						confirmDialog.dismiss();
					}
				});
				
				// The field is assigned when showDialog returns, before the user can tap either
				// button.
				confirmDialog= DialogUtils.showDialog(dialog, R.style.NetworkDialogStyle, this);
			} else {
				// 没有勾选任何项时退出编辑状态
				editMode = false;
				titleView.setRightText(getString(R.string.download_edit_label));
				bottomLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getExtras must be non-null. The adapter must exist before loadSections, because onLoaded
		// uses it. The receiver registered here is unregistered in onDestroy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_section_layout);
		// 从Intent获取传递的参数
		courseId = (String) getIntent().getExtras().getSerializable("courseId");
		courseName = getIntent().getExtras().getString("courseName");

		initViews();// 初始化组件
		initListeners(); // 初始化事件监听

		downloadManager = UserSession.getInstance();

		sectionAdapter = new ItemAdapter(this,
				R.layout.download_sections_item_layout) {

			// Each row's button, size and seek bar get tags with the section id appended, such as
			// "mSeekbar_" plus the id, so downloadHandler can find them. Button level: no task or
			// an idle task gives 1 (start), downloading gives 2 (pause), paused gives 0 (resume).
			protected void bindView(ViewHolder holder, CourseSection item) {
				try{
				holder.setText(R.id.name, item.getName());

				DownloadTask downloadTask = UserSession.downloadTasks.get(item
						.getId());

				holder.findView(R.id.download_controll).setTag(
						"download_controll_" + item.getId());
				holder.findView(R.id.media_size).setTag(
						"media_size_" + item.getId());
				holder.findView(R.id.mSeekbar).setTag(
						"mSeekbar_" + item.getId());

				if (downloadTask == null) {
					holder.findView(R.id.download_controll).getBackground()
							.setLevel(1);
				} else if (downloadManager.isDownloading(downloadTask)) {
					holder.findView(R.id.download_controll).getBackground()
							.setLevel(2);
				} else if (downloadManager.isPaused(downloadTask)) {
					holder.findView(R.id.download_controll).getBackground()
							.setLevel(0);
				} else {
					holder.findView(R.id.download_controll).getBackground()
							.setLevel(1);
				}

				// Stream-only rows hide the progress bar and button and show only the total size.
				if (item.isStreamOnly()) {
					// 隐藏进度条
					holder.findView(R.id.mSeekbar).setVisibility(View.INVISIBLE);
					// 按钮设置为隐藏
					holder.findView(R.id.download_controll).setVisibility(View.INVISIBLE);
					// 只显示文件大小
					holder.setText(R.id.media_size,
							DownloadUtils.formatSize(item.getTotalSize()));
				} else {
					// 显示进度条
					holder.findView(R.id.mSeekbar).setVisibility(View.VISIBLE);
					// 显示按钮
					holder.findView(R.id.download_controll).setVisibility(View.VISIBLE);
					holder.setText(R.id.media_size,
							DownloadUtils.formatSize(item.getDownloadedSize())
									+ "/"
									+ DownloadUtils.formatSize(item
											.getTotalSize()));
					holder.setProgress(R.id.mSeekbar, item.getProgress());
				}

				// In edit mode the check box level reflects membership in selectedItems: 1
				// selected, 0 not.
				if(editMode){
					holder.findView(R.id.download_controll).setVisibility(View.GONE);
					holder.findView(R.id.check).setVisibility(View.VISIBLE);
					if (selectedItems.contains(item)) {
						holder.findView(R.id.check).getBackground().setLevel(1);
					} else {
						holder.findView(R.id.check).getBackground().setLevel(0);
					}
				}else{
					if (item.isStreamOnly()) {
						// 隐藏下载按钮
						holder.findView(R.id.download_controll).setVisibility(View.INVISIBLE);
					}else {
						//显示下载按钮
						holder.findView(R.id.download_controll).setVisibility(View.VISIBLE);
					}
					// 隐藏勾选按钮
					holder.findView(R.id.check).setVisibility(View.GONE);
				}
				// Each bind replaces the task's callback. The callbacks touch no views themselves;
				// they only build messages for downloadHandler, whose handleMessage runs on the
				// thread that created the activity.
				if (downloadTask != null) {
					downloadTask.setCallback(new DownloadListener() {

						@Override
						public void onError(CourseSection state, String error) {
							Message updateMsg = new Message();
							updateMsg.what = 3;
							updateMsg.obj = state;
							Bundle data = new Bundle();
							data.putString("error", error);
							updateMsg.setData(data);
							downloadHandler.sendMessage(updateMsg);
						}

						@Override
						public void onFinish(CourseSection state) {
							Logger.debug(logTag,"finishDownload");
							Message updateMsg = new Message();
							updateMsg.what = 2;

							updateMsg.obj = state;

							// Sizes are cast from long to int, so values of 2^31 bytes or more
							// wrap in arg1 and arg2.
							updateMsg.arg1 = (int) state.getDownloaded();
							updateMsg.arg2 = (int) state.fileSize;
							downloadHandler.sendMessage(updateMsg);
						}

						@Override
						public void onStart(CourseSection state) {
							Message updateMsg = new Message();
							updateMsg.what = 0;
							updateMsg.obj = state;
							downloadHandler.sendMessage(updateMsg);
						}

						@Override
						public void onProgress(CourseSection state) {
							Message updateMsg = new Message();
							updateMsg.what = 1;
							updateMsg.obj = state;
							updateMsg.arg1 = (int) state.getDownloaded();
							updateMsg.arg2 = (int) state.fileSize;
							downloadHandler.sendMessage(updateMsg);
						}
					});
				}
				}catch(Exception e){
					
				}
			}

			@Override
			protected void bindView(ViewHolder holder, Object item) {
				bindView(holder, (CourseSection) item);
			}

		};
		listView.setAdapter(sectionAdapter);

		sectionLoader = new ContentLoaderImpl();
		sectionLoader.loadSections(ContentType.MC_SFP_AND_VIDEO_TYPE,
				courseId, this, this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.ACTION_DOWNLOAD_STATE);
		filter.addAction(AppConstants.ACTION_DATA_CHANGED);
		filter.addAction(AppConstants.ACTION_DOWNLOAD_REQUEST);

		registerReceiver(downloadReceiver, filter);
	}

	/**
	 * ACTION_DATA_CHANGED only redraws rows. ACTION_DOWNLOAD_REQUEST reloads the sections, so
	 * onLoaded rebuilds the whole list.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug(logTag, "DownloadSectionsActivity action:" + action);
			if (action.equals(AppConstants.ACTION_DATA_CHANGED)) {
				sectionAdapter.notifyDataSetChanged();
			} else if (action.equals(AppConstants.ACTION_DOWNLOAD_REQUEST)) {
				sectionLoader.loadSections(
						ContentType.MC_SFP_AND_VIDEO_TYPE, courseId,
						DownloadSectionsActivity.this, context);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	/**
	 * In edit mode a tap toggles the item and its check box level directly. The check-all label
	 * switches to "uncheck all" only when the selection size equals the adapter size.
	 */
	@Override
	public void onItemClick(AdapterView arg0, View view, int position, long id) {

		Logger.info(logTag,logTag+"PAUSEACTION");
		CourseSection item = (CourseSection) arg0.getAdapter().getItem(position);
		if (editMode) {
			if (!selectedItems.contains(item)) {
				this.selectedItems.add(item);
				view.findViewById(R.id.check).getBackground().setLevel(1);
			} else {
				this.selectedItems.remove(item);
				view.findViewById(R.id.check).getBackground().setLevel(0);
			}
			if(selectedItems.size() == sectionAdapter.getItems().size()){
				checkAllText.setText(getResources().getString(
						R.string.chapter_download_uncheckedall));
			}else{
				checkAllText.setText(getResources().getString(
						R.string.chapter_download_checkedall));
			}
		} else {
			DownloadTask downTask = UserSession.downloadTasks.get(item.getId());
			// A stream-only section with a task is opened in a player rather than downloaded.
			// Flash-type sections whose name contains "FLASH" open the Flash screen and other
			// Flash-type ones open the other screen; videos open the offline player.
			if (downTask != null && downTask.getSection().isStreamOnly()) {
				if (downTask.getSection().type == ContentType.MC_SFP_TYPE) {
					Intent localintent;
					if(item.getName().contains("FLASH")){
						localintent = new Intent(this, FlashSFPScreenActivity.class);
					}else{
						localintent = new Intent(this, MCSFPScreenActivity.class);
					}
					localintent.putExtra("courseId",
							item.getCourseId());
					localintent.putExtra("isLocal", true);
					localintent.putExtra("sectionId",
							item.getSectionId());
					startActivity(localintent);
				} else if (downTask.getSection().type == ContentType.MC_VIDEO_TYPE) {
					Intent mIntent = new Intent(this,
							OfflinePlayerActivity.class);
					Bundle b = new Bundle();
					// The file name is the section id plus the original extension. For example, id
					// "s42" with "lesson.mp4" gives "s42.mp4". The original name must contain a
					// dot, or substring(-1) throws.
					b.putString("filename", item.getId() + item.getFileName().substring(item.getFileName().lastIndexOf('.')));
					b.putString("sectionName", item.getName());
					mIntent.putExtras(b);
					mIntent.putExtra("sectionseq", item.getSectionSeq());
					mIntent.putExtra("sectionid", item.getId());
					mIntent.putExtra("chapterseq", item.getChapterSeq());
					this.startActivityForResult(mIntent, 11);
				} else {
					ToastUtil
							.show(this,
									"暂未支持的离线缓存播放类型……");
				}
				return;
			}
			if (downTask != null && downTask.getSection() != null)
				item.localPath = downTask.getSection().localPath;
			// The button's drawable level doubles as the download state: 0 resume, 1 start, 2
			// pause. Any other level does nothing, but the redraw is still scheduled.
			int downloadbuttonState = view.findViewById(R.id.download_controll)
					.getBackground().getLevel();

			String sectionID = item.getId();
			switch (downloadbuttonState) {
			// 继续下载
			case 0:

				downloadManager.resumeDownload(sectionID);
				break;

			// 开始下载
			case 1:

				downloadManager.startDownload(sectionID);
				break;

			// 暂停下载
			case 2:

				downloadManager.pauseDownload(sectionID);
				break;
			}
			downloadHandler.sendEmptyMessageDelayed(4, 300);
		}

	}

	/**
	 * 响应返回按键事件
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK and finishes, and the event is still passed to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			finish();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * ActivityTracker is told of resume and pause only after the base class has handled each
	 * transition.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		ActivityTracker.onResume(this);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		ActivityTracker.onPause(this);
	}
}
