/*
 * Base support fragment for pull-to-refresh lists. onCreateView inflates the layout once and keeps
 * it in rootView. onActivityCreated has the subclass build its adapter, attaches it and starts the
 * first loadData. The loader answers through onLoaded, which chooses between appending rows, the
 * empty view and the load-failed view by result code and page; a top pull resets page to 1 and a
 * bottom pull advances it. If refresh actions were supplied, a broadcast receiver registered with
 * the host activity restarts the refresh on those actions and is unregistered in onDestroy.
 */
package com.zaldevo.imooc.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.mooc.plugin.res.R;

import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.jalnorio.common.util.Logger;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.ui.view.LoadingViewHelper;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.List;

/**
 * 描述：列表fragment基类
 */
public abstract class BaseListFragment extends BaseSupportFragment implements AdapterView.OnItemClickListener, ListLoadListener,
        MCPullToRefreshView.OnFooterRefreshListener, MCPullToRefreshView.OnHeaderRefreshListener {


    public MCPullToRefreshView listView;
    public ItemAdapter adapter;
    /**
     * Kept across view recreation so the same inflated tree, list view and listeners are reused.
     */
    public View rootView;
    /**
     * Page of the next loadData call, starting at 1; onLoaded clears the adapter only on page 1.
     */
    public int page = 1;
    public View extraView;
    /**
     * Non-null only if onActivityCreated registered it; onDestroy uses that to decide whether to
     * unregister.
     */
    private BroadcastReceiver refreshReceiver;
    /**
     * Must be set before onActivityCreated(Bundle) runs; only then is a receiver registered for these actions.
     */
    private List<String> refreshActions;


    /**
     * 设置MCPullToRefresh的父级布局
     *
     * @return
     */
    public int getLayoutId() {
        return R.layout.common_list_fragment;
    }


    /**
     * 空列表icon图片
     *
     * @return
     */
    public int getEmptyIcon() {
        return R.drawable.no_course_icon;
    }


    /**
     * 空列表的情况下按钮显示的样式
     *
     * @return
     */
    public int getEmptyStyle() {
        return 4;
    }


    /**
     * 空列表按钮显示的文字
     *
     * @return
     */
    public String getButtonText() {
        return "按钮名字";
    }


    /**
     * "空列表时显示的文字"
     *
     * @return
     */
    public String getEmptyMessage() {
        return "列表为空";
    }


    /**
     * 加载列表数据，刷新和翻页时也会调用
     */
    public abstract void loadData();


    /**
     * 创建后、设置适配器前的初始化
     */
    public abstract void initAdapter();


    /**
     * 数据加载完成后的回调
     *
     * @param list
     */
    public void onDataLoaded(List list) {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initAdapter must assign adapter here, because setDataAdapter right after takes whatever
        // adapter holds.
        initAdapter();
        listView.setDataAdapter(adapter);
        // The first load is started with the loading view put in its hidden mode rather than
        // shown.
        hideLoading();
        loadData();
        // A null or empty action list registers no receiver, and onDestroy then has nothing to unregister.
        if (refreshActions != null && refreshActions.size() > 0) {
            refreshReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each branch acts only when the action was both requested in refreshActions
                    // and is the one received. Refresh and reload both start a pull refresh, while
                    // refresh-if-empty does so only when the adapter holds no data.
                    if (refreshActions.contains(AppConstants.ACTION_REFRESH) && intent.getAction()
                            .equals(AppConstants.ACTION_REFRESH)) {
                        listView.startRefresh();
                    } else if (refreshActions.contains(AppConstants.ACTION_RELOAD) && intent.getAction()
                            .equals(AppConstants.ACTION_RELOAD)) {
                        listView.startRefresh();
                    } else if (refreshActions.contains(AppConstants.ACTION_REFRESH_IF_EMPTY) && intent.getAction()
                            .equals(AppConstants.ACTION_REFRESH_IF_EMPTY)) {
                        if (BaseListFragment.this.adapter.getData().size() == 0) {
                            listView.startRefresh();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            for (String action : refreshActions) {
                filter.addAction(action);
            }
            // Registered with the host activity, so onDestroy must unregister it through the
            // activity as well.
            getActivity().registerReceiver(refreshReceiver, filter);
        }
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and listener wiring happen only the first time; later calls reuse rootView.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
            listView = (MCPullToRefreshView) rootView.findViewById(R.id.mListView);
            listView.setOnItemClickListener(this);
            listView.setOnHeaderRefreshListener(this);
            listView.setOnFooterRefreshListener(this);
        }
        // A view can have only one parent, so the cached root is detached from any previous
        // container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }



    @Override
    public void onFooterRefresh(MCPullToRefreshView view) {
        // Advanced before loadData so the load reads the new page number.
        page++;
        loadData();
    }

    @Override
    public void onHeaderRefresh(MCPullToRefreshView view) {
        page = 1;
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Object obj = adapterView.getAdapter().getItem(i);
        onItemSelected(obj);
    }


    /**
     * 列表选中时回调
     *
     * @param obj
     */
    public abstract void onItemSelected(Object obj);


    /**
     * 加载数据后的回调函数，重载常用
     *
     * @param response
     * @param list
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onLoaded(ApiResponse response, List list) {
        dismissLoading();
        onDataLoaded(list);
        // A null or empty list on anything but a network failure is recast as empty; for example,
        // page 2 answering success with no rows hides the footer instead of appending.
        if (response.getResultCode() != ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE && (list == null || list.size() == 0)) {
            response.setResultCode(ResultCodes.MC_RESULT_CODE_EMPTY);
        }
        // Both refresh indicators are stopped regardless of which pull started the load.
        listView.onHeaderRefreshComplete();
        listView.onFooterRefreshComplete();
        if (response.getResultCode() == ResultCodes.MC_RESULT_CODE_SUCCESS) {
            listView.hideEmptyView();
            // Page 1 replaces the current rows; later pages append.
            if (page == 1) {
                adapter.clearData();
            }
            if (list == null || list.size() == 0) {
                listView.showLoadFailed();
            } else {
                adapter.addData(list);
            }
        } else if (response.getResultCode() == ResultCodes.MC_RESULT_CODE_EMPTY) {
            // Only an empty first page clears the rows and shows the empty view; here no target
            // class or action is set on it.
            if (page == 1) {
                adapter.clearData();
                listView.showEmptyView(getEmptyIcon(), getEmptyMessage(), getEmptyStyle(), getButtonText());
            } else {
                listView.hideFooterView();
            }
        } else if (response.getResultCode() == ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE) {
            // Network failure and any unrecognised code both show the load-failed view; the latter
            // is also logged. A failed later page is asked for again by the next pull from the bottom.
            if (page > 1) {
                page--;
            }
            listView.showLoadFailed();
        } else {
            //列表传回错误处理
            listView.showLoadFailed();
            Logger.log("MyBaseListActivity", "错误的list返回状态");
        }
    }


    /**
     * The loading view is attached to rootView and keyed by toString(), the same key
     * dismissLoading passes.
     */
    public void showLoading() {
        LoadingViewHelper.show(getActivity(), toString(), rootView,
                LoadingViewHelper.MODE_SHOWN);
    }

    public void hideLoading() {
        LoadingViewHelper.show(getActivity(), toString(), rootView,
                LoadingViewHelper.MODE_HIDDEN);
    }

    public void dismissLoading() {
        LoadingViewHelper.dismiss(toString());
    }

    @Override
    public void onDestroy() {
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    /**
     * fragment可设置广播监听
     *
     * @param actions
     */
    public void setRefreshActions(List<String> actions) {
        // The list is stored by reference and read again by the receiver on each broadcast, so
        // later changes to it affect which actions are acted on.
        this.refreshActions = actions;
    }
}
