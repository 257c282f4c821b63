/*
 * A white placeholder view that covers a content area with one of several page states: a loading
 * spinner, a network error, no data, or hidden. Callers drive it through setErrorType, which
 * switches the inflated image, text and progress bar and records the state in errorState. The
 * overridden setVisibility resets that state to STATE_HIDE whenever the view goes GONE. Taps on
 * the layout or on the image reach the listener set with setOnLayoutClickListener only while
 * clickEnabled is true; loading turns it off and the image-showing states turn it back on.
 */
package com.jalnorio.taiji.ui.empty;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.common.util.ToastUtil;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.index.TJMainApplication;
import com.zaldevo.base.net.NetworkHelper;

/**
 * 空页面
 * 
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * 错误状态
	 */
	public static final int STATE_ERROR = 0;
	/**
	 * 网络错误状态
	 */
	public static final int STATE_NETWORK = 1;
	/**
	 * 不显示状态
	 */
	public static final int STATE_HIDE = 4;
	/**
	 * 显示无数据界面
	 */
	public static final int STATE_NO_DATA = 3;
	/**
	 * 加载中...
	 */
	public static final int STATE_LOADING = 2;
	/**
	 * Shows the same image and text as STATE_NO_DATA but records 5 in errorState, so getErrorState
	 * can tell the two apart.
	 */
	public static final int STATE_OTHER = 5;
	/**
	 * 失败图标
	 */
	public ImageView errorImage;
	/**
	 * 错误页面布局
	 */
	private RelativeLayout errorLayout;
	/**
	 * 上下文
	 */
	private final Context context;
	/**
	 * 加载错误文本
	 */
	private TextView errorText;
	/**
	 * 进度条
	 */
	private ProgressBar progressBar;
	/**
	 * 当前状态
	 */
	private int errorState;
	/**
	 * 布局点击监听器
	 */
	private OnClickListener layoutClickListener;

	/**
	 * While false, both click paths drop taps. STATE_LOADING clears it, and the network, no-data
	 * and other states set it again.
	 */
	private boolean clickEnabled = true;

	/**
	 * The empty string means showNoData falls back to the error_view_no_data resource. It must not
	 * become null, because showNoData calls equals on it.
	 */
	private String noDataText = "";

	public EmptyLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	private void initView() {
		// Inflated without a parent, so addView below attaches it with default LinearLayout
		// params.
		View view = View.inflate(context, R.layout.view_error_layout, null);
		errorImage = (ImageView) view.findViewById(R.id.img_error_layout);
		errorText = (TextView) view.findViewById(R.id.tv_error_layout);
		errorLayout = (RelativeLayout) view.findViewById(R.id.pageerrLayout);
		progressBar = (ProgressBar) view.findViewById(R.id.animProgress);

		setBackgroundColor(Color.WHITE);
		setOnClickListener(this);
		// Setting a listener makes the image clickable, so its taps stop at the image instead of
		// reaching the layout. This handler repeats the clickEnabled check so both paths behave
		// alike.
		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickEnabled && layoutClickListener != null) {
					layoutClickListener.onClick(v);
				}
			}
		});
		addView(view);
		// This subclass hook runs last, so overrides can use the child views and listeners that
		// are already in place.
		onInitialized(context);
	}

	/**
	 * 初始化完毕
	 * 
	 * @param context
	 */
	public void onInitialized(Context context) {

	}

	public void hideLayout() {
		errorState = STATE_HIDE;
		setVisibility(View.GONE);
	}

	public int getErrorState() {
		return errorState;
	}

	public boolean isError() {
		// True only for STATE_NETWORK. The STATE_ERROR branch ends by hiding the view, so
		// errorState never stays at STATE_ERROR.
		return errorState == STATE_NETWORK;
	}

	public boolean isLoading() {
		return errorState == STATE_LOADING;
	}

	@Override
	public void onClick(View v) {
		if (clickEnabled && layoutClickListener != null) {
			layoutClickListener.onClick(v);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		onAttached();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void onAttached() {

	}

	public void setDayNight(boolean flag) {

	}

	public void setErrorMessage(String msg) {
		errorText.setText(msg);
	}

	public void setErrorImage(int imgResource) {
		// Any exception from setImageResource is caught and dropped, which leaves the previous
		// image showing.
		try {
			errorImage.setImageResource(imgResource);
		} catch (Exception e) {

		}

	}

	public void setErrorType(int type) {
		// The view is made VISIBLE before the switch. An unknown type therefore leaves it visible
		// with the previous children, and errorState is not changed.
		setVisibility(View.VISIBLE);
		switch (type) {
		case STATE_ERROR:
			errorState = STATE_ERROR;
			// STATE_ERROR shows no page. It toasts either a request-error or a no-network message,
			// chosen by current connectivity, then hides the layout; that sets errorState to
			// STATE_HIDE.
			if (NetworkHelper.isNetworkAvailable(TJMainApplication
					.getInstance())) {
				ToastUtil.show(TJMainApplication.getInstance(),
						getResources().getString(R.string.net_request_error));
			} else {
				ToastUtil.show(TJMainApplication.getInstance(),
						getResources().getString(R.string.no_network_label));
			}
			setVisibility(View.GONE);
			break;
		case STATE_NETWORK:
			errorState = STATE_NETWORK;
			// Both branches use the same icon. Only the text differs, with the tap-to-refresh text
			// shown when no network is available.
			if (NetworkHelper.isNetworkAvailable(TJMainApplication.getInstance())) {
				errorText.setText(R.string.tip_network_error);
				errorImage.setBackgroundResource(R.drawable.no_network_icon);
			} else {
				errorText
						.setText(R.string.error_view_network_error_click_to_refresh);
				errorImage.setBackgroundResource(R.drawable.no_network_icon);
			}
			errorImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			clickEnabled = true;
			break;

		case STATE_LOADING:
			errorState = STATE_LOADING;
			progressBar.setVisibility(View.VISIBLE);
			errorImage.setVisibility(View.GONE);
			errorText.setText(R.string.error_view_loading);
			// Taps are ignored until a later state sets clickEnabled back to true.
			clickEnabled = false;
			break;

		case STATE_HIDE:
			// errorState becomes STATE_HIDE through the overridden setVisibility, not in this
			// branch.
			setVisibility(View.GONE);
			break;

		case STATE_NO_DATA:
			errorState = STATE_NO_DATA;
			// The icon goes in as the background, while setErrorImage sets the image source, so
			// the two layer rather than replace each other.
			errorImage.setBackgroundResource(R.drawable.no_network_icon);
			errorImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			showNoData();
			clickEnabled = true;
			break;

		case STATE_OTHER:
			errorState = STATE_OTHER;
			errorImage.setBackgroundResource(R.drawable.no_network_icon);
			errorImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			showNoData();
			clickEnabled = true;
			break;
		}
	}

	public void setNoDataContent(String noDataContent) {
		noDataText = noDataContent;
	}

	public void setOnLayoutClickListener(OnClickListener listener) {
		layoutClickListener = listener;
	}

	public void showNoData() {
		// Text set through setNoDataContent wins; otherwise the default no-data string is used.
		if (!noDataText.equals("")) {
			errorText.setText(noDataText);
		} else {
			errorText.setText(R.string.error_view_no_data);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Every path that hides the view, including hideLayout and the STATE_ERROR and STATE_HIDE
		// branches, ends with errorState at STATE_HIDE. VISIBLE and INVISIBLE leave the state as
		// it was.
		if (visibility == View.GONE) {
			errorState = STATE_HIDE;
		}
		super.setVisibility(visibility);
	}
}
