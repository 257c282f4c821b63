/*
 * Shows the downloaded sections of one course as a list and lets the user start, pause, resume,
 * play or delete them. onCreate builds the adapter and asks a SectionDataLoader for the sections,
 * and onLoaded filters and sorts them into the adapter. Each bound row gives its DownloadTask a
 * listener that turns start, progress, finish and error events into Handler messages. The handler
 * finds that row's views by tag and updates them. Edit mode, toggled from the title bar, shows
 * check marks, and selectedSections holds the checked items until they are deleted or the mode is
 * left.
 */
package com.zaldevo.imooc.ui.download;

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

import cn.app.plugin.res.R;

import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.download.CourseSection;
import com.zaldevo.base.download.DownloadListener;
import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.download.UserSession;
import com.jalnorio.common.util.Logger;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.zaldevo.imooc.logic.callback.DataLoader;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.callback.SectionDataLoader;
import com.zaldevo.imooc.logic.constant.Constants;
import com.zaldevo.imooc.logic.util.DownloadUtils;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.ui.SFPscreen.FlashSFPScreenActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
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
 * Acts as its own click, row-click and list-load listener. The fields below are set up in onCreate
 * and shared by the handler, the receiver and the adapter.
 */
public class DownloadSectionsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ListLoadListener{
	private ItemAdapter adapter;
	/**
	 * Rows checked in edit mode. Membership is tested with contains and remove, so it relies on
	 * CourseSection equality. It is emptied when edit mode is cancelled, after a confirmed delete,
	 * and on uncheck-all.
	 */
	private List<CourseSection> selectedSections = new ArrayList<CourseSection>();
	private BaseTitleView titleView;
	private ListView listView;
	private String courseId, courseName;
	private static String TAG = DownloadSectionsActivity.class.getSimpleName();
	/**
	 * When true, rows show check boxes instead of download controls, and tapping a row toggles its
	 * selection.
	 */
	private boolean editMode = false;
	private LinearLayout bottomLayout;
	private TextView checkAllTv;
	private TextView deleteTv;
	private UserSession downloadManager;
	private DataLoader dataLoader;
	private Dialog dialog;
	/**
	 * Built with the no-argument constructor while the activity is created, so messages are
	 * handled on that thread. Listener callbacks therefore reach the views only through here.
	 * what: 0 started, 1 progress, 2 finished, 3 error, 4 redraw the whole list. arg1 and arg2
	 * carry the downloaded and total bytes.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			CourseSection section = null;
			CourseSection tempsection = (CourseSection) msg.obj;
			SeekBar seekBar = null;
			ImageView imageView = null;
			TextView textView = null;
			// Rows are found by the tags convert() set. A row that is off screen yields null
			// views, so only the section data below is updated.
			if(tempsection!=null){
				seekBar = (SeekBar)listView.findViewWithTag("mSeekbar_"+tempsection.getId());
				imageView = (ImageView)listView.findViewWithTag("download_controll_"+tempsection.getId());
				textView = (TextView)listView.findViewWithTag("media_size_"+tempsection.getId());
				section = getSectionById(tempsection.getId());
			}
			// Copies the path and size from the reported section onto the adapter item with the
			// same id, so later binds of that row use them.
			if(section!=null){
				section.localPath = tempsection.localPath;
				section.fileSize = tempsection.fileSize;
			}
			switch(msg.what){
			case 0:
				if(imageView!=null)
					imageView.getBackground().setLevel(2);
				break;
			case 1:
				if(seekBar!=null)
					seekBar.setProgress(tempsection.getProgress());
				if(textView!=null)textView.setText(DownloadUtils.formatSize(msg.arg1)+"/"+DownloadUtils.formatSize(msg.arg2));
				break;
			case 2:
				if(seekBar!=null)
					seekBar.setVisibility(View.GONE);
				if(imageView != null)
				    imageView.setVisibility(View.GONE);
				// On finish, arg2 (the total size) replaces the downloaded/total text.
				if(textView!=null)textView.setText(DownloadUtils.formatSize(msg.arg2));
				break;
			case 3:
				// The manager is told of the failure only when an error text is present. Either
				// way the control goes back to level 1, the start state.
				if(msg.getData().getString("error")!=null){
					System.out.println(msg.getData().getString("error"));
					downloadManager.onDownloadError(new DownloadTask(tempsection));
				}
				if(imageView!=null)
					imageView.getBackground().setLevel(1);
				break;
			case 4:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.info(TAG, "DownloadSectionsActivity action:"+action);
			// Progress broadcasts only redraw the list. A reload broadcast fetches the sections
			// again, and onLoaded rebuilds the list from scratch.
			if (action.equals(Constants.ACTION_DOWNLOAD_PROGRESS)) {
			    adapter.notifyDataSetChanged();
            }else if(action.equals(Constants.ACTION_RELOAD_SECTIONS)){
                dataLoader.load(ContentType.MC_SFP_AND_VIDEO_TYPE, courseId,DownloadSectionsActivity.this,context);
            }
		}
		
	};
	
	/**
	 * Scans the adapter items in order and returns the first one with this id, or null when none
	 * matches. id must not be null.
	 */
	public CourseSection getSectionById(String id){
		Iterator iterator = adapter.getItems().iterator();
		while(iterator.hasNext()){
			CourseSection section = (CourseSection) iterator.next();
			if(section!=null&&id.equals(section.getId())){
				return section;
			}
		}
		return null;
	}
	
	@Override
	public void onLoaded(ApiResponse apiResponse, List list) {
		// Clears the list first, so a result other than success leaves it empty.
		adapter.clear();
		List<CourseSection> sections = new ArrayList<CourseSection>();
		 if(apiResponse.getResultCode() == ResultCodes.MC_RESULT_CODE_SUCCESS){
             List<CourseSection> sectionList = (List<CourseSection>)list;
             
             //check if the section is useful
             for(CourseSection section : sectionList){
                 if(section.type == ContentType.MC_SFP_TYPE){
                     if(section.isAvailable()){
                        sections.add(section);
                     }
                 }else{
                     if(!section.isCompleted() || DownloadUtils.isDownloadAllowed(section.getPlayUrl(),this)){
                         sections.add(section);
                     }
                 }
            }
             
             // Orders by chapter number, then by section number. For example, (1,3) comes before
             // (2,1) because chapter 1 < 2, and (2,1) comes before (2,4) on section number. Equal
             // pairs keep their order, since Collections.sort is stable.
             Collections.sort(sections, new Comparator() {
                 @Override
                 public int compare(Object o1, Object o2) {
                	 return compareSections((CourseSection)o1, (CourseSection)o2);
                 }

                 public int compareSections(CourseSection section1, CourseSection section2) {
                     if (section1.getChapterSeq() > section2.getChapterSeq())
                         return 1;
                     else if (section1.getChapterSeq() < section2.getChapterSeq())
                         return -1;
                     else if (section1.getSectionSeq() > section2.getSectionSeq())
                         return 1;
                     else if (section1.getSectionSeq() < section2.getSectionSeq())
                         return -1;
                     else
                         return 0;
                 }
             });
             adapter.setItems(sections);
	     }
	}
	
	/**
	 * Copies every current item into the selection. clear() first prevents duplicates when some
	 * items were already checked.
	 */
	private void selectAll(){
		selectedSections.clear();
		selectedSections.addAll(adapter.getItems());
	}

	/**
	 * Must run after setContentView and before initListeners, which uses the views found here. The
	 * title's back arrow ends the activity with RESULT_OK.
	 */
	public void initViews() {
		titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		listView = (ListView) findViewById(R.id.mListView);
		listView.setOnItemClickListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		checkAllTv = (TextView) findViewById(R.id.checkedAll_tv);
		deleteTv = (TextView) findViewById(R.id.delete_tv);
		if (courseName != null && !courseName.isEmpty()) {
			titleView.setTitle(courseName + " ");
		}
		titleView.findViewById(R.id.left_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	private void initListeners(){
		// The right title text toggles edit mode. Leaving the mode clears the selection and resets
		// both labels, and the final notify redraws every row for the new mode.
		titleView.setRigTextListener(new BaseTitleView.RightTextListener() {
			
			@Override
			public void onRightTextClick() {
				if(editMode){
					editMode = false;
					bottomLayout.setVisibility(View.GONE);
					titleView.setRightText(getString(R.string.download_edit_label));
					checkAllTv.setText(getResources().getString(R.string.chapter_download_checkedall));
					selectedSections.clear();
				}else{
					editMode = true;
					bottomLayout.setVisibility(View.VISIBLE);
					titleView.setRightText(getString(R.string.cancel));
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		checkAllTv.setOnClickListener(this);
		
		deleteTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The check-all button decides by its own label. If it reads uncheck-all, everything is
		// unselected; otherwise every item is selected. The label then flips.
		if(viewId == R.id.checkedAll_tv){
			if(checkAllTv.getText().equals(getResources().getString(R.string.chapter_download_uncheckedall))){
				selectedSections.clear();
				adapter.notifyDataSetChanged();
				checkAllTv.setText(getResources().getString(R.string.chapter_download_checkedall));
			}else{
				selectAll();
				adapter.notifyDataSetChanged();
				checkAllTv.setText(getResources().getString(R.string.chapter_download_uncheckedall));
			}
		}else if(viewId == R.id.delete_tv){
			// Deletion is confirmed in a dialog that shows the count. With nothing selected, the
			// tap just leaves edit mode.
			if(selectedSections.size() > 0){
				NetworkDialog networkDialog=new NetworkDialog(this,getString(R.string.download_network_title),getString(R.string.delete_download_label,selectedSections.size()));
				networkDialog.setNetworkListener(new NetworkDialog.NetworkListener() {
					
					@Override
					public void onCancel() {
					    dialog.dismiss();
					}
					
					@Override
					public void onConfirm() {
						// Each selected download is deleted by id in the manager before the rows
						// leave the adapter. The screen then returns to normal mode.
						for(CourseSection temp : selectedSections){
							downloadManager.deleteDownload(temp.getId());
						}
						adapter.removeItems(selectedSections);
						selectedSections.clear();
						editMode = false;
						bottomLayout.setVisibility(View.GONE);
						titleView.setRightText(getString(R.string.download_edit_label));
						dialog.dismiss();
					}
				});
				// The dialog is kept in a field so that both listener callbacks above can dismiss
				// it.
				dialog= DialogUtils.showDialog(networkDialog,R.style.NetworkDialogStyle,this);
			}else{
				editMode = false;
			    titleView.setRightText(getString(R.string.download_edit_label));
			    bottomLayout.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_section_layout);
		// The starting intent must carry extras. courseId is read as a Serializable and cast to
		// String.
		courseId = (String) getIntent().getExtras().getSerializable("courseId");
		courseName = getIntent().getExtras().getString("courseName");
		initViews();
		initListeners();
		// Must be set before the adapter binds rows, because convert() queries it for each task's
		// state.
		downloadManager = UserSession.getInstance();

		adapter = new ItemAdapter(this, R.layout.download_sections_item_layout) {

			// Binds one row in this order. First its views are tagged with the section id for the
			// handler. Next the control level is drawn from the task state: 1 with no task or
			// idle, 2 downloading, 0 paused. Then come size and progress, and last the edit-mode
			// check.
			protected void convert(ViewHolder viewHolder, CourseSection item) {
				try{
				    viewHolder.setText(R.id.name, item.getName());
                    DownloadTask task = UserSession.tasks.get(item.getId());
                    viewHolder.getView(R.id.download_controll).setTag("download_controll_" + item.getId());
                    viewHolder.getView(R.id.media_size).setTag("media_size_" + item.getId());
                    viewHolder.getView(R.id.mSeekbar).setTag("mSeekbar_" + item.getId());
                    if (task == null)
                        viewHolder.getView(R.id.download_controll).getBackground().setLevel(1);
                    else {
                        if (downloadManager.isDownloading(task))
                            viewHolder.getView(R.id.download_controll).getBackground().setLevel(2);
                        else if (downloadManager.isPaused(task))
                            viewHolder.getView(R.id.download_controll).getBackground().setLevel(0);
                        else
                            viewHolder.getView(R.id.download_controll).getBackground().setLevel(1);
                    }
                    // Finished sections show only their total size. Others show downloaded/total
                    // and the seek bar progress.
                    if (item.isCompleted()) {
                        viewHolder.getView(R.id.mSeekbar).setVisibility(View.INVISIBLE);
                        viewHolder.getView(R.id.download_controll).setVisibility(View.INVISIBLE);
                        viewHolder.setText(R.id.media_size, DownloadUtils.formatSize(item.getTotalSize()));
                    } else {
                        viewHolder.getView(R.id.mSeekbar).setVisibility(View.VISIBLE);
                        viewHolder.getView(R.id.download_controll).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.media_size, DownloadUtils.formatSize(item.getDownloadedSize()) + "/" + DownloadUtils.formatSize(item.getTotalSize()));
                        viewHolder.setProgress(R.id.mSeekbar, item.getProgress());
                    }
                    // Edit mode hides the control entirely. The check background uses level 1 for
                    // a selected item and 0 otherwise.
                    if (editMode) {
                        viewHolder.getView(R.id.download_controll).setVisibility(View.GONE);
                        viewHolder.getView(R.id.check).setVisibility(View.VISIBLE);

                        if (selectedSections.contains(item))
                            viewHolder.getView(R.id.check).getBackground().setLevel(1);
                        else viewHolder.getView(R.id.check).getBackground().setLevel(0);
                    } else {
                        if (item.isCompleted()) {
                            viewHolder.getView(R.id.download_controll).setVisibility(View.INVISIBLE);
                        } else viewHolder.getView(R.id.download_controll).setVisibility(View.VISIBLE);
                        viewHolder.getView(R.id.check).setVisibility(View.GONE);
                    }
                    // The task gets a new listener on every bind. Each callback only builds a
                    // message for the handler, which does all the view work.
                    if (task != null)
                        task.setListener(new DownloadListener() {

                            @Override
                            public void onError(CourseSection downloadData, String error) {
                                Message message = new Message();
                                message.what = 3;
                                message.obj = downloadData;
                                Bundle b = new Bundle();
                                b.putString("error", error);
                                message.setData(b);
                                handler.sendMessage(message);

                            }

                            @Override
                            public void onFinish(CourseSection downloadData) {
                                Logger.info(TAG, "finishDownload");
                                Message message = new Message();
                                message.what = 2;
                                message.obj = downloadData;
                                // Downloaded and total bytes travel as arg1 and arg2, cast to int
                                // to fit the message fields.
                                message.arg1 = (int) downloadData.getDownloadedBytes();
                                message.arg2 = (int) downloadData.fileSize;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onStart(CourseSection downloadData) {
                                Message message = new Message();
                                message.what = 0;
                                message.obj = downloadData;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onProgress(CourseSection downloadData) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = downloadData;
                                message.arg1 = (int) downloadData.getDownloadedBytes();
                                message.arg2 = (int) downloadData.fileSize;
                                handler.sendMessage(message);
                            }

                        });

                } catch (Exception e) {
				}

			}

			@Override
			protected void convert(ViewHolder viewHolder, Object item) {
				// The base adapter passes untyped items, so this casts and delegates to the typed
				// overload above.
				convert(viewHolder, (CourseSection) item);
			}
		};
		listView.setAdapter(adapter);
		dataLoader = new SectionDataLoader();
		// This activity is the load listener, so onLoaded fills the adapter that was just
		// attached.
		dataLoader.load(ContentType.MC_SFP_AND_VIDEO_TYPE, courseId,this,this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_DOWNLOAD_FINISHED);
		intentFilter.addAction(Constants.ACTION_DOWNLOAD_PROGRESS);
		intentFilter.addAction(Constants.ACTION_RELOAD_SECTIONS);
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
	    unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		CourseSection item = (CourseSection) parent.getAdapter().getItem(position);
	    // In edit mode a tap toggles the selection and draws the check directly on the tapped
	    // view. The check-all label reads uncheck-all only when every item is selected.
	    if (editMode) {
	        if (selectedSections.contains(item)) {
	            selectedSections.remove(item);
	            view.findViewById(R.id.check).getBackground().setLevel(0);
	        } else {
	            selectedSections.add(item);
	            view.findViewById(R.id.check).getBackground().setLevel(1);
	        }
	        if(selectedSections.size() == adapter.getItems().size()){
	            checkAllTv.setText(getResources().getString(R.string.chapter_download_uncheckedall));
            }else{
                checkAllTv.setText(getResources().getString(R.string.chapter_download_checkedall));
            }
        } else {
            DownloadTask task = UserSession.tasks.get(item
                    .getId());
            // A completed task plays offline. SFP sections open one of two screens, depending on
            // whether the name contains FLASH, and video sections open OfflinePlayerActivity.
            if (task!=null&&task.getSection().isCompleted()) {
                if (task.getSection().type == ContentType.MC_SFP_TYPE) {
                    Intent i = null;
                    if (item.getName().contains("FLASH")) {
                        i = new Intent(this, FlashSFPScreenActivity.class);
                    } else {
                        i = new Intent(this, MCSFPScreenActivity.class);
                    }
                    i.putExtra("courseId", item.getCourseId());
                    i.putExtra("isLocal", true);
                    i.putExtra("sectionId", item.getSectionId());
                    this.startActivity(i);
                } else if (task.getSection().type == ContentType.MC_VIDEO_TYPE) {
                    Intent intent = new Intent(this, OfflinePlayerActivity.class);
                    Bundle bundle = new Bundle();
                    // The file name is the section id plus the extension of its stored path. For
                    // example, id 42 and path /d/v.mp4 give 42.mp4. The path must contain a dot.
                    bundle.putString("filename", item.getId() + item.getFilePath().substring(item.getFilePath().lastIndexOf('.')));
                    bundle.putString("sectionName", item.getName());
                    intent.putExtras(bundle);
                    intent.putExtra("sectionseq", item.getSectionSeq());
                    intent.putExtra("sectionid", item.getId());
                    intent.putExtra("chapterseq", item.getChapterSeq());
                    startActivityForResult(intent, 11);
                } else
                    ToastUtil.show(this, "暂未支持的离线缓存播放类型……");
            } else {
                // For an unfinished section, the task's local path is copied onto the item before
                // the control level chooses the action.
                if (task != null && task.getSection() != null)
                    item.localPath = task.getSection().localPath;
                // The action follows the level convert() drew: 0 resume, 1 start, 2 pause.
                int currentLevel = view.findViewById(R.id.download_controll).getBackground().getLevel();
                String sectionId = item.getId();
                switch (currentLevel) {
                    case 0:
                        downloadManager.resumeDownload(sectionId);
                        break;
                    case 1:
                        downloadManager.startDownload(sectionId);
                        break;
                    case 2:
                        downloadManager.pauseDownload(sectionId);
                        break;
                    default:
                        break;
                }
                // Message 4 redraws the list 300 ms later so the control shows the manager's new
                // state.
                handler.sendEmptyMessageDelayed(4, 300);
            }
        }
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key behaves like the title's back arrow and returns RESULT_OK.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
	

}
