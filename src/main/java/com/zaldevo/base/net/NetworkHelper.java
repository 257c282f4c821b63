/*
 * Checks connectivity and routes each request either to HttpRequestHelper or to an immediate
 * offline answer. The RequestConfig stored through setListener is passed as the config to every
 * HttpRequestHelper call, so it must be set before requests are made. When offline, POSTs fall
 * back to the cache, while GETs and uploads report NETWORK_FAILURE. requestSync instead runs a GET
 * on the calling thread and returns its text.
 */
package com.zaldevo.base.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.net.NetworkConstants.NetworkStatus;

/**
 * Network availability checks and dispatch of requests to HttpRequestHelper.
 */
public class NetworkHelper {

	private static String TAG = "MCNetwork";

	/**
	 * Shared by all requests, and null until setListener is called.
	 */
	private static RequestConfig listener;

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Having no active network, or any exception, counts as unavailable.
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static NetworkStatus getNetworkStatus(Context context) {
		NetworkStatus status = NetworkStatus.MC_NETWORK_STATUS_NONE;

		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo wwanInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Wi-Fi is checked before mobile. If neither is connected or connecting, an available
			// active network still counts as WWAN. A missing active network throws into the
			// handler below, which leaves the status at NONE.
			if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
				status = NetworkStatus.MC_NETWORK_STATUS_WIFI;
			} else if (wwanInfo != null && wwanInfo.isConnectedOrConnecting()) {
				status = NetworkStatus.MC_NETWORK_STATUS_WWAN;
			} else {
				NetworkInfo activeInfo = cm.getActiveNetworkInfo();
				if (activeInfo.isAvailable()) {
					status = NetworkStatus.MC_NETWORK_STATUS_WWAN;
				} else {
					status = NetworkStatus.MC_NETWORK_STATUS_NONE;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return status;
	}

	public static RequestConfig getListener() {
		return listener;
	}

	/**
	 * Sends a POST; only when offline does the cached reply answer instead, so the listener is
	 * called once.
	 */
	public static void request(RequestParams request, Context context) {
		boolean isNetworkAvailable = isNetworkAvailable(context);
		if (isNetworkAvailable) {
			HttpRequestHelper.postAsync(request, listener, context);
		} else {
			// Passing false makes loadFromCache report NETWORK_FAILURE when the cache is empty.
			HttpRequestHelper.loadFromCache(request, context, isNetworkAvailable);

		}

	}

	public static void requestGet(RequestParams request, Context context) {
		boolean isNetworkAvailable = isNetworkAvailable(context);
		if (isNetworkAvailable) {
			HttpRequestHelper.getAsync(request, listener, context);
		} else {
			// When offline, the listener is called at once on the caller's thread and no task is
			// queued.
			if (null != request.listener) {
				request.listener.onResult(
						ApiResult.create(ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE,
								"MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
			}

		}

	}

	/**
	 * 同步请求
	 */
	public static String requestSync(RequestParams request, Context context) {
		boolean isNetworkAvailable = isNetworkAvailable(context);
		String result = "";
		if (isNetworkAvailable) {
			try {
				// Runs doGet on the calling thread. When offline, or on any exception, the result
				// stays the empty string.
				result = HttpRequestHelper.doGet(request, listener, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static void uploadRequest(RequestParams request, Context context) {
		boolean isNetworkAvailable = isNetworkAvailable(context);
		if (isNetworkAvailable) {
			HttpRequestHelper.multipartPostAsync(request, listener, context);
		} else {
			// This offline branch calls request.listener without a null check, so the listener
			// must be set.
			request.listener.onResult(
					ApiResult.create(ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE,
							"MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
		}

	}

	public static void setListener(RequestConfig listener) {
		NetworkHelper.listener = listener;
	}

	public static void notifyBitmapFailure(Bitmap bitmap, Context context, RequestParams request) {
		boolean isNetworkAvailable = isNetworkAvailable(context);
		// A NETWORK_FAILURE with a null message is sent only when offline. When online, nothing
		// happens.
		if (!isNetworkAvailable) {

			request.listener.onResult(
					ApiResult.create(ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE, null), null);
		}
	}

}
