/*
 * Shows a music album list fetched through MusicApi in a pull-to-refresh view. The root view is
 * built and the first fetch started only on the first onCreateView; later calls return the same
 * view after detaching it from its old parent. loadMusic runs again on a header pull and on a tap
 * of the error layout. Its callback parses the "data" array into VideoItems, sets the empty layout
 * by result code, and installs a fresh adapter over musicList each time. A footer pull only ends
 * the refresh, so the list is never paged.
 */
package com.jalnorio.taiji.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.net.manager.MusicApi;
import com.jalnorio.taiji.model.VideoItem;
import com.jalnorio.taiji.net.ResultCallback;
import com.jalnorio.taiji.ui.adapter.MusicAlbumAdapter;
import com.jalnorio.taiji.ui.empty.EmptyLayout;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;
import com.jalnorio.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicFragment extends LazyFragment implements MCPullToRefreshView.OnFooterRefreshListener, MCPullToRefreshView.OnHeaderRefreshListener {

    public static final String ACTION_DOWNLOAD_FINISH = "downloadFinishPlayMusic";
    private static String TAG = "MusicFragment";
    protected EmptyLayout emptyLayout;
    List<VideoItem> musicList;
    private View rootView;
    private MCPullToRefreshView refreshView;
    private MusicAlbumAdapter musicAdapter;
    private boolean initialized;
    private boolean dataLoaded;
    MusicApi repository;
    View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its data survive view recreation, so rebuilding the tab does not refetch.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_music_fragment_layout, container, false);
            initList();
            initialized = true;
            loadMusic();
        }

        // A view can have only one parent, so it is detached before being returned for the new
        // container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initList() {
        musicList = new ArrayList<>();
        repository = new MusicApi();
        emptyLayout = (EmptyLayout) rootView.findViewById(R.id.error_layout);
        refreshView = (MCPullToRefreshView) rootView.findViewById(R.id.music_list);
        // Stays in the loading state until the first response hides it or switches it to an error.
        emptyLayout.setErrorType(EmptyLayout.STATE_LOADING);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
    }

    @Override
    public void onFooterRefresh(MCPullToRefreshView view) {
        // No further page is requested; the footer spinner is closed at once.
        refreshView.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(MCPullToRefreshView view) {
        refreshView.resetRefresh();
        loadMusic();
    }

    private void loadMusic() {
        repository.queryMusic(new ResultCallback() {
            @Override
            public void onResult(ApiResponse response, JSONObject object) {
                // Hidden first for every response; the failure branches below set the error state
                // again.
                emptyLayout.setErrorType(EmptyLayout.STATE_HIDE);
                refreshView.onHeaderRefreshComplete();
                if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
                    refreshView.onLoadSuccess();
                    try {
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<VideoItem> videoItems = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            videoItems.add((VideoItem) new VideoItem().parse(jsonArray.getJSONObject(i)));
                        }
                        // An empty array keeps the previous items, e.g. a refresh returning []
                        // leaves the earlier albums on screen.
                        if (videoItems.size() > 0) {
                            musicList.clear();
                            musicList.addAll(videoItems);
                        }
                        dataLoaded = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE == response.getResultCode()) {
                    emptyLayout.setErrorType(EmptyLayout.STATE_NETWORK);
                    initErrorLayout();
                    ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.download_nonetwork_label));
                } else if (ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE == response.getResultCode()) {
                    emptyLayout.setErrorType(EmptyLayout.STATE_NETWORK);
                    initErrorLayout();
                    ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.net_request_error));
                }
                // Runs for success and failure alike; any result code not matched above only hides
                // the empty layout and rebuilds the adapter.
                musicAdapter = new MusicAlbumAdapter(musicList, getActivity());
                refreshView.setDataAdapter(musicAdapter);
            }
        });
    }

    // 设置网络错误时，重新加载的点击事件
    private void initErrorLayout() {
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows loading again before retrying, and the callback sets the final state.
                emptyLayout.setErrorType(EmptyLayout.STATE_LOADING);
                loadMusic();
            }
        });
    }

    @Override
    public void loadData() {
        if (initialized && visibleToUser && !dataLoaded) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.c.a("MusicFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.c.b("MusicFragment");
    }
}
