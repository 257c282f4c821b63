/*
 * Base activity for pull-to-refresh list pages that are not fragments. onCreate inflates the
 * layout and sets the title, then lets the subclass build its adapter in initViews. It then wires
 * this class as header, footer and item-click listener and, by default, shows the loading view and
 * calls loadData. The subclass's loader reports back through onLoaded, which maps the result code
 * to the list, empty-view or load-failed state and uses page to decide whether to replace or
 * append rows. Pulling from the top resets page to 1; pulling from the bottom advances it.
 */
package com.zaldevo.imooc.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.mooc.plugin.res.R;

import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.jalnorio.common.util.Logger;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.List;

/**
 * 描述：列表页面基类
 * 适用于非fragment的列表页面
 */
public abstract class BaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener, ListLoadListener,
        MCPullToRefreshView.OnFooterRefreshListener, MCPullToRefreshView.OnHeaderRefreshListener {

    public MCPullToRefreshView listView;
    public ItemAdapter adapter;
    /**
     * Page number the next loadData call should request; onLoaded clears the adapter only when it
     * is 1.
     */
    public int page = 1;
    /**
     * Read once in onCreate; a listener set after that is never passed to the title view.
     */
    private BaseTitleView.RightTextListener rightTextListener;
    /**
     * Read once in onCreate; when false, onCreate neither shows the loading view nor calls
     * loadData.
     */
    private boolean autoRefresh = true;


    /**
     * 设定布局文件资源id
     *
     * @return
     */
    public int getLayoutId() {
        return R.layout.common_list_activity;
    }


    /**
     * 初始化 UI 以及相关数据结构
     */
    public abstract void initViews();

    /**
     * 获取Activity
     * <p/>
     * return this
     *
     * @return
     */
    public Activity getActivity() {
        return this;
    }


    /**
     * 空列表时按钮关联的class
     *
     * @return
     */
    public Class<?> getItemClass() {
        return BaseListActivity.class;
    }

    /**
     * 空列表时显示的图标id
     *
     * @return
     */
    public int getEmptyIcon() {
        return R.drawable.no_course_icon;
    }


    /**
     * 空列表时按钮关联的action
     *
     * @return
     */
    public String getEmptyAction() {
        return "action";
    }


    /**
     * 空列表时样式
     *
     * @return
     */
    public int getEmptyStyle() {
        return 4;
    }


    /**
     * 空列表时按钮显示的文字
     *
     * @return
     */
    public String getButtonText() {
        return "按钮名字";
    }


    /**
     * 空列表时显示的文字
     *
     * @return
     */
    public String getEmptyText() {
        return "列表为空";
    }


    /**
     * 设定Title上titile文本
     *
     * @return
     */
    public abstract String getTitleText();


    /**
     * 加载list数据
     */
    public abstract void loadData();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        // The layout must contain R.id.mListView; the title view R.id.rl_titile is optional and
        // skipped when absent.
        listView = (MCPullToRefreshView) findViewById(R.id.mListView);
        BaseTitleView mTitleView = (BaseTitleView) findViewById(R.id.rl_titile);
        if (mTitleView != null) {
            mTitleView.setTitle(this.getTitleText());
            if (rightTextListener != null) {
                mTitleView.setRigTextListener(rightTextListener);
            }
        }
        //初始化 UI 以及相关数据结构
        initViews();
        // Listeners and adapter are set after initViews, which must assign adapter first because
        // setDataAdapter takes the field's current value.
        listView.setOnHeaderRefreshListener(this);
        listView.setOnFooterRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setDataAdapter(adapter);
        if (autoRefresh) {
            showLoading();
            loadData();
        }
    }

    public void setRightTextListener(BaseTitleView.RightTextListener listener) {
        rightTextListener = listener;
    }


    /**
     * 列表项点击时回调
     *
     * @param obj
     */
    public abstract void onItemSelected(Object obj);

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }


    /**
     * 重载加载列表的回调函数
     *
     * @param response
     * @param list
     */
    @Override
    public void onLoaded(ApiResponse response, List list) {
        dismissLoading();
        onDataLoaded(list);
        // Any result other than a network failure that comes with a null or empty list is recast
        // as empty. For example, page 3 returning success with zero rows takes the empty branch
        // and only hides the footer.
        if (response.getResultCode() != ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE && (list == null || list.size() == 0)) {
            response.setResultCode(ResultCodes.MC_RESULT_CODE_EMPTY);
        }
        // Both refresh indicators are stopped, whichever pull started the load.
        listView.onHeaderRefreshComplete();
        listView.onFooterRefreshComplete();
        if (response.getResultCode() == ResultCodes.MC_RESULT_CODE_SUCCESS) {
            listView.hideEmptyView();
            // Page 1 replaces the rows; later pages append to them.
            if (page == 1) {
                adapter.clearData();
            }
            adapter.addData(list);
        } else if (response.getResultCode() == ResultCodes.MC_RESULT_CODE_EMPTY) {
            // Only an empty first page shows the empty view, with its icon, text, style, button,
            // target class and action; an empty later page just hides the footer.
            if (page == 1) {
                adapter.clearData();
                listView.showEmptyView(getEmptyIcon(), getEmptyText(), getEmptyStyle(), getButtonText());
                listView.setEmptyTargetClass(getActivity(), getItemClass());
                listView.setEmptyAction(getActivity(), getEmptyAction());
            } else {
                listView.hideFooterView();
            }
        } else if (response.getResultCode() == ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE) {
            // A failed later page is asked for again by the next pull from the bottom.
            if (page > 1) {
                page--;
            }
            listView.showLoadFailed();
        } else {
            //列表传回错误处理
            Logger.log("MyBaseListActivity", "错误的list返回状态");
        }
    }


    /**
     * 载入数据后数据处理回调函数，此处未实现
     *
     * @param list
     */
    public void onDataLoaded(List list) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item is read from the adapter the AdapterView reports and is then handed to the
        // subclass.
        Object obj = adapterView.getAdapter().getItem(i);
        onItemSelected(obj);
    }

    @Override
    public void onFooterRefresh(MCPullToRefreshView view) {
        // Advanced before loadData so the request reads the next page; onLoaded steps it back if
        // that page fails.
        page++;
        loadData();
    }

    @Override
    public void onHeaderRefresh(MCPullToRefreshView view) {
        // Page resets to 1 so onLoaded replaces the current rows rather than appending to them.
        page = 1;
        listView.hideFooterView();
        loadData();
    }
}
