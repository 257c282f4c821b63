/*
 * Lists downloaded courses and keeps that list and a storage-usage bar up to date. Courses come
 * from DownloadService.queryCourses with this activity as listener, and onLoaded filters them into
 * an ItemAdapter shown by a pull-to-refresh view. A course query runs on create, on header or
 * footer refresh, on a change under the course table, on a course-update broadcast, on return with
 * RESULT_OK from the sections screen, and every 5 seconds via handler message 1. Message 0 redraws
 * rows while downloads run. The receiver, observer and both messages are set up in onCreate and
 * torn down in onDestroy.
 */
package com.jalnorio.taiji.ui.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;
import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.zaldevo.base.asyncimage.ImageLoader;
import com.zaldevo.base.asyncimage.DisplayOptions;
import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.download.DownloadItem;
import com.zaldevo.base.download.UserSession;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.callback.DownloadService;
import com.zaldevo.imooc.logic.callback.DownloadServiceImpl;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.db.DownloadContract;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.util.StorageUtils;
import com.zaldevo.imooc.ui.view.LoadingViewHelper;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;
import com.zaldevo.uikit.screen.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends TaijiBaseActivity implements OnClickListener, OnItemClickListener,
        ListLoadListener, MCPullToRefreshView.OnHeaderRefreshListener, MCPullToRefreshView.OnFooterRefreshListener {

    private static String TAG = DownloadActivity.class.getSimpleName();

    private TextView titleText;

    private ImageView usedImage;

    private TextView spaceText;

    private ItemAdapter adapter;

    private MCPullToRefreshView refreshView;

    /**
     * Header refresh resets this to 1 and footer refresh raises it by one.
     */
    private int pageIndex = 1;

    private List downloadList = new ArrayList();

    private DownloadService dataManager = null;

    /**
     * Reset before each course's section query. The section callback may set it to true, and the
     * loop reads it right after querySections returns to decide whether to keep the course.
     */
    boolean hasPlayable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_layout);
        initViews();
        // Must exist before the observer, handler messages and receiver are set up, since each of
        // them calls it.
        dataManager = new DownloadServiceImpl();
        updateSpaceInfo();
        // notifyForDescendants is true, so changes to any URI under the course table also reach
        // onChange.
        this.getContentResolver().registerContentObserver(DownloadContract.CourseTable.CONTENT_URI, true,
                contentObserver);

        // 监听是否需要更新下载进度
        handler.sendEmptyMessageDelayed(0, 5000);
        // 更新容量信息
        handler.sendEmptyMessageDelayed(1, 5000);

        // The filter holds only the course-update action that the receiver checks.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(AppConstants.ACTION_DOWNLOAD_COURSE_UPDATE);
        registerReceiver(receiver, mIntentFilter);
        loadCourses();
    }

    private void initViews() {

        titleText = (TextView) findViewById(R.id.title_label);
        titleText.setText(getResources().getString(R.string.download_title_label));
        usedImage = (ImageView) findViewById(R.id.used_img);
        spaceText = (TextView) findViewById(R.id.sdcard_space);
        refreshView = (MCPullToRefreshView) findViewById(R.id.mListView);
        refreshView.setOnItemClickListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        findViewById(R.id.back).setOnClickListener(this);

        createAdapter();
        refreshView.setDataAdapter(adapter);
        // The loading helper starts in hidden mode. dismissLoading later removes it when the first
        // result arrives.
        hideLoading();
    }

    @Override
    public void onLoaded(ApiResponse result, List list) {
        // The list is cleared and the refresh ended before the result code is checked. An EMPTY
        // result shows the empty view, and any other failure code leaves the list blank.
        adapter.clearItems();
        dismissLoading();
        refreshView.onRefreshComplete();
        if (result.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
            List tempList = new ArrayList();
            for (Object obj : list) {
                hasPlayable = false;
                DownloadItem course = (DownloadItem) obj;
                dataManager.querySections(ContentType.MC_SFP_AND_VIDEO_TYPE, course.getId(),
                        new ListLoadListener() {

                    @Override
                    public void onLoaded(ApiResponse result, List list) {
                        if (result.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
                            for (Object obj : list) {
                                DownloadItem section = (DownloadItem) obj;
                                // A course is kept if any section is not downloaded, or is of type
                                // MC_SFP, or is downloaded with its file still present. For
                                // example, a course whose only section is a downloaded video whose
                                // file is gone is dropped.
                                if (section.isDownloaded() && (section.resourceType != ContentType.MC_SFP_TYPE)) {
                                    if (StorageUtils.fileExists(section.getFilePath(), DownloadActivity.this)) {
                                        hasPlayable = true;
                                    }
                                } else {
                                    hasPlayable = true;
                                }
                            }
                        }
                    }
                }, this);
                // Only courses for which the callback set hasPlayable before this check go into
                // tempList.
                if (hasPlayable)
                    tempList.add(course);
            }
            // clearItems ran first, so this replaces the list rather than appending to it.
            adapter.addItems(tempList);

        } else if (result.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_EMPTY) {
            refreshView.showEmptyView(R.drawable.no_download_icon, R.string.no_download_label);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the one used in onItemClick. Only an OK result from that screen
        // triggers a re-query and a space update.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            dataManager.queryCourses(ContentType.MC_SFP_AND_VIDEO_TYPE, this, this);
            updateSpaceInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // This undoes the three registrations from onCreate. Removing messages 0 and 1 ends both
        // self-reposting loops, which would otherwise keep calling into the finished activity.
        this.unregisterReceiver(receiver);
        this.getContentResolver().unregisterContentObserver(contentObserver);
        handler.removeMessages(0);
        handler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * Bound to the looper of the thread that builds the activity. It runs two 5-second loops.
     * Message 0 repeats while UserSession counts at least one download in progress, and message 1
     * repeats until onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                adapter.notifyDataSetChanged();
                if (UserSession.getInstance().countDownloading(ContentType.MC_SFP_AND_VIDEO_TYPE) > 0) {
                    sendEmptyMessageDelayed(0, 5000);
                } else {
                    // Drops any still-queued message 0, so the redraw loop ends once no download
                    // is counted.
                    this.removeMessages(0);
                }

            } else if (msg.what == 1) {
                updateSpaceInfo();
                // 监听课程更新
                dataManager.queryCourses(ContentType.MC_SFP_AND_VIDEO_TYPE, DownloadActivity.this,
                        DownloadActivity.this);
                sendEmptyMessageDelayed(1, 5000);
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Built with handler, so onChange is dispatched on the handler's thread.
     */
    private ContentObserver contentObserver = new ContentObserver(handler) {
        // 观察指定标记的uri的变化的观察者
        @Override
        public void onChange(boolean selfChange) {
            // 在这里，执行重新检索DB等操作。
            dataManager.queryCourses(ContentType.MC_SFP_AND_VIDEO_TYPE, DownloadActivity.this,
                    DownloadActivity.this);
            updateSpaceInfo();
            super.onChange(selfChange);
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-queries courses, which routes the result back through onLoaded.
            if (intent.getAction().equals(AppConstants.ACTION_DOWNLOAD_COURSE_UPDATE)) {
                // 监听课程更新
                dataManager.queryCourses(ContentType.MC_SFP_AND_VIDEO_TYPE, DownloadActivity.this,
                        DownloadActivity.this);
            }
        }
    };

    private void updateSpaceInfo() {
        long total = 0;
        long free = 0;
        // Measures the custom download directory when one is set, and otherwise the external
        // storage root.
        if (StorageUtils.hasCustomDownloadDir(this)) {
            total = StorageUtils.getTotalSpace(EventLogger.getDownloadPath(this));
            free = StorageUtils.getAvailableSpace(EventLogger.getDownloadPath(this));
        } else {
            total = StorageUtils.getTotalSpace(Environment.getExternalStorageDirectory().getPath());
            free = StorageUtils.getAvailableSpace(Environment.getExternalStorageDirectory().getPath());
        }
        try {
            spaceText.setText(getString(R.string.space_label, StorageUtils.formatSize((total - free)),
                    StorageUtils.formatSize(free)));
            LayoutParams param = usedImage.getLayoutParams();
            // The bar width is the used share of the screen width. For example, with total 32 GB,
            // free 8 GB and a 1080 px screen, 24 GB times 1080 divided by 32 GB gives 810 px.
            // Multiplying before dividing keeps the long arithmetic from truncating to 0. A total
            // of 0 throws ArithmeticException, which the catch absorbs, leaving the previous
            // width.
            param.width = (int) ((total - free) * ScreenUtils.getInstance(this).getScreenWidth(this) / total);
            usedImage.setLayoutParams(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCourses() {
        dataManager.queryCourses(ContentType.MC_SFP_AND_VIDEO_TYPE, this, this);
    }

    // 创建adapter
    private void createAdapter() {
        // Every item is cast to DownloadItem in bindView, so the adapter must only ever hold
        // DownloadItem objects.
        adapter = new ItemAdapter(this, R.layout.download_course_item_layout) {

            protected void bindCourse(final ViewHolder holder, DownloadItem course) {
                holder.setText(R.id.name, course.getName());
                holder.setText(R.id.desc, course.getName());
                // The description repeats the name, but alpha 0 hides it while it still takes up
                // layout space.
                holder.setAlpha(R.id.desc, 0.0f);
                holder.setImageResource(R.id.left, R.drawable.download_count_icon);
                holder.setImageResource(R.id.right, R.drawable.download_size_icon);
                if (UserSession.getInstance().isDownloading(course.getId())) {
                    holder.getView(R.id.downloading_img).setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the row layout from shifting when the
                    // indicator toggles.
                    holder.getView(R.id.downloading_img).setVisibility(View.INVISIBLE);
                }

                // Both callbacks write into the holder captured at bind time. Each reads only
                // list.get(0), so the result list must have at least one element.
                dataManager.queryDownloadedCount(ContentType.MC_SFP_AND_VIDEO_TYPE, course.getId(),
                        new ListLoadListener() {

                    @Override
                    public void onLoaded(ApiResponse result, List list) {
                        holder.setText(R.id.learnedcount_tv, list.get(0).toString());
                    }
                }, DownloadActivity.this);
                dataManager.queryDownloadedSize(ContentType.MC_SFP_AND_VIDEO_TYPE, course.getId(),
                        new ListLoadListener() {

                    @Override
                    public void onLoaded(ApiResponse result, List list) {
                        // The size arrives as an object whose text is parsed as a long.
                        // Non-numeric text would throw NumberFormatException.
                        long downloadedSize = Long.valueOf(list.get(0).toString());
                        holder.setText(R.id.learnedtime_tv, StorageUtils.formatSize(downloadedSize));
                    }
                }, DownloadActivity.this);

                LayoutParams params = holder.getView(R.id.image).getLayoutParams();
                // The image width is scaled from COURSE_IMAGE_WIDTH for this screen, and the
                // height is derived from that width. content_layout is then given the same size.
                params.width = ScreenUtils.getInstance(DownloadActivity.this)
                        .scaleWidth(AppConstants.COURSE_IMAGE_WIDTH);
                params.height = ScreenUtils.getInstance(DownloadActivity.this).heightForWidth(params.width);

                holder.getView(R.id.image).setLayoutParams(params);
                LayoutParams contentParams = holder.getView(R.id.content_layout).getLayoutParams();
                contentParams.width = params.width;
                contentParams.height = params.height;
                holder.getView(R.id.content_layout).setLayoutParams(contentParams);
                holder.setImage(R.id.image, course.getImageUrl(), ImageLoader.getInstance().getImageCache(),
                        params.width, params.height, false, DisplayOptions.DisplayMode.CICLE_IMAGE, null);
            }

            @Override
            protected void bindView(ViewHolder holder, Object item) {
                bindCourse(holder, (DownloadItem) item);
            }

        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the parent's adapter at the clicked position. Its id and name
        // travel as extras under "courseId" and "courseName".
        DownloadItem course = (DownloadItem) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, DownloadSectionsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", course.getId());
        bundle.putString("courseName", course.getName());
        intent.putExtras(bundle);
        // Request code 10 matches the check in onActivityResult.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onFooterRefresh(MCPullToRefreshView view) {
        pageIndex++;
        // loadCourses passes no page argument.
        loadCourses();
    }

    @Override
    public void onHeaderRefresh(MCPullToRefreshView view) {
        pageIndex = 1;
        loadCourses();
    }

    @Override
    public void showLoading() {
        // Every loading call uses this.toString() as its key, so show, hide and dismiss all
        // address the same helper entry.
        LoadingViewHelper.show(this, this.toString(), findViewById(android.R.id.content), LoadingViewHelper.MODE_SHOWN);
    }

    @Override
    public void hideLoading() {
        LoadingViewHelper.show(this, this.toString(), findViewById(android.R.id.content), LoadingViewHelper.MODE_HIDDEN);

    }

    @Override
    public void dismissLoading() {
        LoadingViewHelper.dismiss(this.toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On release of the back key, RESULT_OK is set before finishing, so the caller
            // receives OK. The event still goes to super afterwards.
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }
}
