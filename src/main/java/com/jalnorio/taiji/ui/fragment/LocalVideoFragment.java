/*
 * Shows the recorded videos stored through RecordDao in a grid and lets the user pick one to
 * upload or delete a selection. Rows are read on a background thread and handed to uiHandler,
 * which refills videoList and creates or refreshes the adapter on the main thread. initViews must
 * run before initData, because loadVideos shows the loading layout immediately. toggleEditMode
 * alternates between browsing and selecting: leaving select mode with items chosen asks for
 * confirmation, then deleteSelected removes the files and rows and reloads the grid. Grid taps
 * either open UploadVideoActivity or toggle selection, depending on editMode.
 */
package com.jalnorio.taiji.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnorio.common.util.ToastUtil;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.db.RecordDao;
import com.jalnorio.taiji.model.CourseInfo;
import com.jalnorio.taiji.ui.adapter.LocalVideoAdapter;
import com.jalnorio.taiji.ui.video.UploadVideoActivity;
import com.jalnorio.taiji.util.BitmapUtils;
import com.jalnorio.taiji.util.FileUtil;
import com.zaldevo.imooc.ui.view.NetworkDialog;
import com.jalnorio.common.update.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoFragment extends LazyFragment implements View.OnClickListener {

    private static String TAG = "LocalVideoFragment";
    public static final int TYPE_LOCAL = 0x01;
    public static final int TYPE_UPLOADED = 0x02;

    private View rootView;
    private GridView gridView;
    private LinearLayout loadingLayout;
    private RecordDao videoDao;
    private LocalVideoAdapter adapter;
    private List<CourseInfo> videoList;
    private File videoDir;
    /**
     * Holds each selected item's cover URL; these strings are the paths later passed to
     * FileUtil.deleteFile and RecordDao.deleteByPaths.
     */
    private List<String> selectedPaths;
    private boolean editMode = false;
    /**
     * Set only when the delete confirmation is shown; both confirmation callbacks dismiss it.
     */
    private Dialog dialog;

    /**
     * Message 1 is sent by the loader thread with the rows it read; they refill videoList, the list
     * the adapter holds. The adapter is created on the first load and only notified after that.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingLayout.setVisibility(View.GONE);
                // Refilled in place rather than replaced, because the adapter keeps a reference to
                // this same list object.
                videoList.clear();
                // The cast assumes queryAll returns a List of CourseInfo.
                videoList.addAll((List<CourseInfo>) msg.obj);
                if (adapter == null) {
                    adapter = new LocalVideoAdapter(getActivity(), videoList);
                    gridView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout attributes are not applied.
        rootView = LayoutInflater.from(this.getActivity()).inflate(R.layout.activity_local_video, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long arg3) {
                if (!editMode) {
                    CourseInfo recordVideo = videoList.get(position);
                    // Status 1 or 2 counts as already uploaded; any other status opens the upload
                    // screen with the record passed as the "recordVideo" extra.
                    if (recordVideo.getStatus() != 1 &&
                            recordVideo.getStatus() != 2) {
                        Intent intent = new Intent();
                        intent.putExtra("recordVideo", recordVideo);
                        intent.setClass(getActivity(), UploadVideoActivity.class);
                        getActivity().startActivity(intent);
                        // The host activity is closed once the upload screen is started, so
                        // returning from upload does not come back to this list.
                        getActivity().finish();
                    } else {
                        ToastUtil.show(getActivity(), "该视频已经上传过了,请勿重复上传！");
                    }
                } else {
                    CourseInfo video = videoList.get(position);
                    // Only the tapped cell's icon is changed; the adapter is not notified, so the
                    // icon reflects selectedPaths only until that cell is redrawn.
                    ImageView selectIcon = (ImageView) convertView.findViewById(R.id.video_item_select);
                    if (selectedPaths.contains(video.getCoverUrl())) {
//					图片已经被选中，这次再点一次取消选中
                        selectedPaths.remove(video.getCoverUrl());
                        selectIcon.setImageResource(R.drawable.picture_unselected);
                    } else {
                        selectedPaths.add(video.getCoverUrl());
                        selectIcon.setImageResource(R.drawable.pictures_selected);
                    }
                }


            }
        });
    }

    private void initViews() {
        gridView = (GridView) rootView.findViewById(R.id.gv_local_video);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
    }

    private void initData() {
        videoList = new ArrayList<CourseInfo>();
        videoDao = new RecordDao(getActivity());
        selectedPaths = new ArrayList<String>();
        videoDir = new File(BitmapUtils.getRecordDir());
        loadVideos();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // There are no cases, so every click reaches default and is ignored.
        switch (id) {
            default:
                break;
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Requires the adapter to exist, which happens only after the first load message has arrived.
     * The first call switches to select mode and shows the delete icon; the next call either ends
     * select mode directly (nothing selected) or asks for confirmation before ending it.
     */
    public void toggleEditMode(final ImageView toggleButton) {
        if (editMode) {
            NetworkDialog deleteDialog = new NetworkDialog(getActivity(), getActivity().getResources().getString(R.string.delete_prompt),
                    getActivity().getResources().getString(R.string.delete_confirm));
            deleteDialog.setNetworkListener(new NetworkDialog.NetworkListener() {
                @Override
                public void onCancel() {
                    editMode = false;
                    toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
                    adapter.setSelectMode(editMode);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    deleteSelected();
                    editMode = false;
                    toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
                    adapter.setSelectMode(editMode);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            // With zero selections no dialog is shown, and dialog keeps any earlier value.
            if (selectedPaths.size() > 0) {
                dialog = DialogUtils.showDialog(deleteDialog, R.style.NetworkDialogStyle, getActivity());
            } else {
                editMode = false;
                toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
                adapter.setSelectMode(editMode);
                adapter.notifyDataSetChanged();
            }

        } else {
            editMode = true;
            toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
            adapter.setSelectMode(editMode);
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteSelected() {
        for (String path : selectedPaths) {
            FileUtil.deleteFile(path);
            videoDao.deleteByPaths(selectedPaths);
        }
        // Both lists are emptied before the reload, so stale entries cannot be deleted twice; the
        // grid refreshes when the new rows arrive in uiHandler.
        videoList.clear();
        selectedPaths.clear();
        loadVideos();
    }

    private void loadVideos() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The query runs off the main thread; sending the result through uiHandler brings the list
        // and views back onto the thread that created the handler.
        new Thread() {
            @Override
            public void run() {
                uiHandler.obtainMessage(1, videoDao.queryAll()).sendToTarget();
            }
        }.start();
    }

    private boolean isVideoFile(String filename) {
        // Case-insensitive suffix match without a dot, e.g. "a.MP4" and "clipmp4" are both true;
        // null gives false.
        return filename != null && filename.toLowerCase().endsWith("mp4");
    }

    @Override
    public void loadData() {

    }
}
