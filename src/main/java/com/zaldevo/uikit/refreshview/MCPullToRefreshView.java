/*
 * Wraps a list in a FrameLayout whose own vertical scroll brings in a header above and a footer
 * below, which onLayout places just outside the visible area. A drag past the touch slop at the
 * list's top or bottom is taken by onInterceptTouchEvent; onTouchEvent then scrolls the view by
 * half the finger's travel, and release decides whether to start a refresh or snap back.
 * headerRefreshing and footerRefreshing block new pulls and hold the view open until the matching
 * complete method clears them. A separate state view replaces the list for empty, failed and
 * network-error pages. Its button opens a configured activity, and a tap on a failure page starts
 * a header refresh.
 */
package com.zaldevo.uikit.refreshview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mooc.plugin.res.R;

/**
 * 下拉刷新、上拉加载更多的列表。头部在列表上方、尾部在列表下方，拖动时整个视图随手指滚动把它们露出来；
 * 拉过头部（尾部）高度松手就进入刷新状态并回调监听器，数据回来后调用方以 onHeaderRefreshComplete /
 * onFooterRefreshComplete 收起。列表之外还有一个状态页，显示空列表、加载失败和网络错误。
 */
public class MCPullToRefreshView extends FrameLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(MCPullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(MCPullToRefreshView view);
    }

    /** 空列表样式 4：只有图标和文字，没有按钮。 */
    private static final int EMPTY_STYLE_NO_BUTTON = 4;

    private View headerView;
    private TextView headerText;
    private View headerProgress;
    private View contentView;
    private ListView listView;
    private View footerView;
    private TextView footerText;
    private View footerProgress;
    private View stateView;
    private ImageView stateIcon;
    private TextView stateText;
    private Button stateButton;

    /**
     * A pull in a direction is possible only while that direction's listener is set.
     */
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private boolean headerRefreshing;
    private boolean footerRefreshing;
    /** Cleared by hideFooterView when there is nothing more to load. */
    private boolean footerEnabled = true;

    /**
     * Distance in pixels a finger must move before a drag counts as a pull.
     */
    private final int touchSlop;
    /**
     * lastY is the y of the previous move, used for step-by-step scrolling; downY is where the
     * gesture began, used for the slop check.
     */
    private float lastY;
    private float downY;
    /** 1 while the header is being pulled down, -1 while the footer is pulled up, 0 otherwise. */
    private int pullDirection;

    private Activity emptyActivity;
    private Class<?> emptyTargetClass;
    private String emptyAction;

    public MCPullToRefreshView(Context context) {
        this(context, null);
    }

    public MCPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Inflating into this view adds the layout's children, which the id lookups below depend
        // on.
        View.inflate(context, R.layout.pull_to_refresh_layout, this);
        headerView = findViewById(R.id.refresh_header);
        headerText = (TextView) findViewById(R.id.refresh_header_text);
        headerProgress = findViewById(R.id.refresh_header_progress);
        contentView = findViewById(R.id.refresh_content);
        listView = (ListView) findViewById(R.id.refresh_list);
        footerView = findViewById(R.id.refresh_footer);
        footerText = (TextView) findViewById(R.id.refresh_footer_text);
        footerProgress = findViewById(R.id.refresh_footer_progress);
        stateView = findViewById(R.id.refresh_state);
        stateIcon = (ImageView) findViewById(R.id.refresh_state_icon);
        stateText = (TextView) findViewById(R.id.refresh_state_text);
        stateButton = (Button) findViewById(R.id.refresh_state_button);
        stateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openEmptyTarget();
            }
        });
    }

    /**
     * The header sits just above the visible area and the footer just below it; scrolling the
     * view brings them in.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // A 60 px header sits from -60 to 0, so scrollTo(0, -60) shows all of it.
        headerView.layout(0, -headerView.getMeasuredHeight(), width, 0);
        contentView.layout(0, 0, width, height);
        footerView.layout(0, height, width, height + footerView.getMeasuredHeight());
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.footerListener = listener;
    }

    /**
     * The list shows the adapter's items one to one, so position i in the item click callback is
     * adapter item i.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setDataAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture clears the pull direction so the state of the previous gesture
                // does not carry over.
                downY = ev.getY();
                lastY = downY;
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once startPull returns true this view intercepts, the list receives a cancel,
                // and the rest of the moves come to onTouchEvent.
                return startPull(ev.getY());
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                pullDirection = 0;
                // Returning true on down keeps the gesture coming here when no child took it, such
                // as when the list is hidden.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A gesture that lands here directly must still pass the same slop and position
                // checks before it scrolls.
                if (pullDirection == 0 && !startPull(ev.getY())) {
                    return true;
                }
                // Half of the finger's travel, so the pull feels resisted.
                int scroll = getScrollY() - (int) ((ev.getY() - lastY) / 2);
                lastY = ev.getY();
                // Pulling down 40 px from rest gives a scroll of -20; the clamp stops a header
                // pull at rest when the finger reverses, instead of moving on to show the footer,
                // and likewise for a footer pull.
                scroll = pullDirection > 0 ? Math.min(scroll, 0) : Math.max(scroll, 0);
                scrollTo(0, scroll);
                updatePullText();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like a release, so an interrupted pull still either refreshes
                // or snaps back.
                release();
                return true;
            default:
                return true;
        }
    }

    private boolean startPull(float y) {
        float dy = y - downY;
        // No new pull starts while either refresh runs, so each refresh calls its listener once.
        if (Math.abs(dy) <= touchSlop || headerRefreshing || footerRefreshing) {
            return false;
        }
        // A downward drag pulls the header only when the list is at its top; an upward drag pulls
        // the footer only when the list is at its end and more pages are allowed. Any other drag
        // is left to the list.
        if (dy > 0 && headerListener != null && isListAtTop()) {
            pullDirection = 1;
        } else if (dy < 0 && footerListener != null && footerEnabled && isListAtBottom()) {
            pullDirection = -1;
        } else {
            return false;
        }
        lastY = y;
        return true;
    }

    private boolean isListAtTop() {
        // A hidden or empty list counts as being at the top, so a state page can still be pulled
        // to refresh.
        if (listView.getVisibility() != View.VISIBLE || listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    private boolean isListAtBottom() {
        if (listView.getVisibility() != View.VISIBLE || listView.getChildCount() == 0) {
            return true;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // The last visible row must be the last item and its bottom must lie inside the list's
        // inner area.
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    private void updatePullText() {
        if (pullDirection > 0) {
            // Switches to the release label once the scroll reaches the header's full height, the
            // same threshold release uses.
            headerText.setText(-getScrollY() >= headerView.getHeight()
                    ? R.string.refresh_release_label : R.string.refresh_pull_label);
        } else if (pullDirection < 0) {
            footerText.setText(getScrollY() >= footerView.getHeight()
                    ? R.string.refresh_release_more_label : R.string.refresh_pull_more_label);
        }
    }

    private void release() {
        // With a 60 px header, releasing at a scroll of -70 starts a refresh, while releasing at
        // -50 snaps back to 0.
        if (pullDirection > 0 && -getScrollY() >= headerView.getHeight()) {
            startHeaderRefresh();
        } else if (pullDirection < 0 && getScrollY() >= footerView.getHeight()) {
            // footerListener is non-null here because startPull sets direction -1 only when it is
            // set; the footer is held fully open while loading.
            footerRefreshing = true;
            scrollTo(0, footerView.getHeight());
            footerText.setText(R.string.refresh_loading_more_label);
            footerProgress.setVisibility(View.VISIBLE);
            footerListener.onFooterRefresh(this);
        } else if (!headerRefreshing && !footerRefreshing) {
            scrollTo(0, 0);
        }
        pullDirection = 0;
    }

    private void startHeaderRefresh() {
        headerRefreshing = true;
        // Holding the scroll at minus the header's height keeps the header fully visible while the
        // refresh runs.
        scrollTo(0, -headerView.getHeight());
        headerText.setText(R.string.refresh_refreshing_label);
        headerProgress.setVisibility(View.VISIBLE);
        // startRefresh can run with no listener set, so it is checked here, unlike on the footer
        // path.
        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        }
    }

    /**
     * Shows the header in its refreshing state and calls the header listener, as a pull would.
     */
    public void startRefresh() {
        // Skips a second listener call while a header refresh is still running.
        if (!headerRefreshing) {
            startHeaderRefresh();
        }
    }

    public void refresh() {
        startRefresh();
    }

    public void onHeaderRefreshComplete() {
        headerRefreshing = false;
        headerText.setText(R.string.refresh_pull_label);
        headerProgress.setVisibility(View.GONE);
        // A reloaded first page may be followed by more pages.
        footerEnabled = true;
        // Snaps back only when no load-more is running, so a running footer stays open.
        if (!footerRefreshing) {
            scrollTo(0, 0);
        }
    }

    public void onFooterRefreshComplete() {
        footerRefreshing = false;
        footerText.setText(R.string.refresh_pull_more_label);
        footerProgress.setVisibility(View.GONE);
        if (!headerRefreshing) {
            scrollTo(0, 0);
        }
    }

    /**
     * Ends both kinds; the footer call finds headerRefreshing already false and scrolls to 0.
     */
    public void onRefreshComplete() {
        onHeaderRefreshComplete();
        onFooterRefreshComplete();
    }

    /**
     * Ends a running load-more and allows loading more again.
     */
    public void resetRefresh() {
        onFooterRefreshComplete();
        footerEnabled = true;
    }

    /**
     * No more pages: ends a running load-more and stops the footer from being pulled.
     */
    public void hideFooterView() {
        onFooterRefreshComplete();
        footerEnabled = false;
    }

    public void onLoadSuccess() {
        showContent();
    }

    public void showContent() {
        // Only the list and state view change visibility; the header, the footer and the scroll
        // position are untouched.
        stateView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        showContent();
    }

    /**
     * Style 4 shows the icon and text only; other styles add a button that opens the class and
     * action given by setEmptyTargetClass and setEmptyAction.
     */
    public void showEmptyView(int iconResId, String text, int style, String buttonText) {
        showState(iconResId, text, null);
        // showState hides the button first, so the button appears only when the style is not 4 and
        // the text is non-empty.
        if (style != EMPTY_STYLE_NO_BUTTON && !TextUtils.isEmpty(buttonText)) {
            stateButton.setText(buttonText);
            stateButton.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyView(int iconResId, int textResId) {
        // This form never shows a button.
        showState(iconResId, getContext().getString(textResId), null);
    }

    /**
     * Both setters store the activity, and the last call decides which one is used; the button
     * opens nothing until a target class is set.
     */
    public void setEmptyTargetClass(Activity activity, Class<?> targetClass) {
        this.emptyActivity = activity;
        this.emptyTargetClass = targetClass;
    }

    public void setEmptyAction(Activity activity, String action) {
        this.emptyActivity = activity;
        this.emptyAction = action;
    }

    /**
     * Tapping the message starts a header refresh.
     */
    public void showLoadFailed() {
        showState(R.drawable.refresh_failed_icon, getContext().getString(R.string.refresh_failed_label), retryListener);
    }

    public void showNetworkError() {
        showState(R.drawable.refresh_failed_icon, getContext().getString(R.string.refresh_network_error_label),
                retryListener);
    }

    /**
     * A retry does nothing while a header refresh is already running, since startRefresh checks
     * for that.
     */
    private final OnClickListener retryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startRefresh();
        }
    };

    private void showState(int iconResId, String text, OnClickListener listener) {
        listView.setVisibility(View.GONE);
        stateView.setVisibility(View.VISIBLE);
        stateIcon.setImageResource(iconResId);
        stateText.setText(text);
        stateButton.setVisibility(View.GONE);
        // Clickability follows the listener, so an empty page with no listener does not react to
        // taps.
        stateView.setOnClickListener(listener);
        stateView.setClickable(listener != null);
    }

    private void openEmptyTarget() {
        // Without both an activity and a target class the button does nothing.
        if (emptyActivity == null || emptyTargetClass == null) {
            return;
        }
        Intent intent = new Intent(emptyActivity, emptyTargetClass);
        // The action is optional and is added to an intent that already names the target class.
        if (emptyAction != null) {
            intent.setAction(emptyAction);
        }
        emptyActivity.startActivity(intent);
    }
}
