/*
 * Sends the app's HTTP requests with Apache HttpClient and reports each outcome to the request's
 * listener as an ApiResult. The async entry points wrap doPost, doGet or doMultipartPost in a
 * TextHolder, whose getText makes the network call and whose setText turns the reply into a
 * listener call, and run it on the shared executor. doPost and doGet share one lazily built client
 * and each overwrites its socket and connect timeouts before executing. doMultipartPost builds its
 * own client on every call. POST replies are stored under cacheKey, and loadFromCache reads them
 * back.
 */
package com.zaldevo.base.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalnorio.common.util.Logger;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.zaldevo.base.net.NetworkConstants.NetworkStatus;
import com.zaldevo.imooc.logic.callback.TextHolder;
import com.zaldevo.imooc.logic.callback.TextLoadTask;
import com.zaldevo.imooc.logic.db.CacheDao;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

public class HttpRequestHelper {

	/**
	 * Built once by getHttpClient and reused by every doPost and doGet, so a setting changed on
	 * its params carries over to later requests.
	 */
	private static HttpClient httpClient;

	/**
	 * Used whenever the config reports a timeout of 0.
	 */
	private static int defaultTimeout = 0;

	private static String TAG = "MCHttpClient";

	private static final int CORE_POOL_SIZE = 20;

	private static final int MAX_POOL_SIZE = 128;

	/**
	 * Bounded to 10 waiting tasks, so the pool grows past its core size only once the queue is
	 * full.
	 */
	private static BlockingQueue workQueue;

	private static ThreadFactory threadFactory;

	public static Executor executor = null;

	static {
		defaultTimeout = 30000;
		workQueue = new LinkedBlockingQueue(10);

		threadFactory = new ThreadFactory() {
			// Numbers threads from 0 upward, giving names AsyncTask #0, AsyncTask #1 and so on.
			private AtomicInteger threadCount = new AtomicInteger();

			public Thread newThread(Runnable r) {
				return new Thread(r, "AsyncTask #" + this.threadCount.getAndIncrement());
			}
		};

		// Tasks fill the 20 core threads first, then the 10-slot queue, then extra threads up to
		// 128. For example, with 20 threads busy and 10 tasks queued, the 31st task starts a 21st
		// thread. Once 128 threads are running and the queue is full, the executor's default
		// policy rejects any further task. Threads above the core count end after 1 second idle.
		executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, workQueue, threadFactory);
	}

	private static HttpClient getHttpClient(Context context, RequestConfig config, String userAgent) {
		try {
			// The client is built only on the first call, so the timeout comes from the first
			// config seen: 0 gives 30000 ms and any other value is used as is. Later configs are
			// not read here.
			if (null == httpClient) {
				BasicHttpParams params = new BasicHttpParams();
				// 连接池的超时时间
				ConnManagerParams.setTimeout(params, config.getTimeout() == 0 ? defaultTimeout : config.getTimeout());
				// Set the timeout in milliseconds until a connection is
				// established.
				// 连接超时
				HttpConnectionParams.setConnectionTimeout(params,
						config.getTimeout() == 0 ? defaultTimeout : config.getTimeout());

				HttpProtocolParams.setUseExpectContinue(params, true);
				// 不检测过期的连接
				HttpConnectionParams.setStaleCheckingEnabled(params, false);

				HttpProtocolParams.setContentCharset(params, "UTF-8");
				// 使用1.1协议
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				// 禁止重定向
				HttpClientParams.setRedirecting(params, false);
				// 优化参数
				HttpConnectionParams.setTcpNoDelay(params, true);
				HttpConnectionParams.setSocketBufferSize(params, 8192);

				// 连接管理器
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				// Only http on port 80 and https on port 443 are registered, so no other scheme
				// has a socket factory.
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

				// A thread-safe connection manager lets the single client serve requests from many
				// pool threads at once.
				ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

				httpClient = new DefaultHttpClient(cm, params);
			}
		} catch (Throwable e) {
			// Any failure while building returns null and leaves httpClient unset, so the next
			// call tries again.
			return null;
		}

		return httpClient;
	}

	private static String doPost(RequestParams request, RequestConfig config, Context context) throws Exception {
		String result = "";
		HttpClient client = getHttpClient(context, config, buildUserAgent(context));
		// These values stay on the shared client until the next doPost or doGet sets its own.
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 15000);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		List<NameValuePair> values = new ArrayList<NameValuePair>();

		if (request.url.startsWith("http://") || request.url.startsWith("https://")) {
			HttpPost post = new HttpPost(request.url);
			// The login fields come first. Entries from request.values follow with null values
			// dropped, then nameValuePairs, and repeated names are all sent.
			String loginType = config.getLoginType(context);
			values.add(new BasicNameValuePair("loginType", loginType));
			// The same login type is sent under both names.
			values.add(new BasicNameValuePair("params.loginType", loginType));
			// The token is whatever EventLogger holds under this key, converted to text.
			String loginToken = EventLogger.readValue("learloginType", context).toString();
			values.add(new BasicNameValuePair("unTyxlLoginToken", loginToken));
			// add other params
			for (String key : request.values.keySet()) {
				if (request.values.get(key) != null) {
					values.add(new BasicNameValuePair(key, request.values.get(key).toString()));
				}
			}

			List<NameValuePair> tmpValues = request.nameValuePairs;
			if (tmpValues != null && tmpValues.size() > 0) {
				for (NameValuePair nameValuePair : tmpValues) {
					values.add(new BasicNameValuePair(nameValuePair.getName(), nameValuePair.getValue()));
				}
			}

			// The form body is URL-encoded as UTF-8.
			post.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			logHeaders(response);
			// Only status 200 yields a body. Any other status returns the empty string, which
			// postAsync reports as a failure.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
			Logger.debug(TAG, "stat code:" + response.getStatusLine().getStatusCode());
			// abort runs whether the body was read or skipped, so a non-200 response with an
			// unread body does not keep its connection.
			post.abort();
		}

		return result;
	}

	public static String doGet(RequestParams request, RequestConfig config, Context context) throws Exception {
		String result;
		HttpClient client = getHttpClient(context, config, buildUserAgent(context));
		// Unlike doPost, this sends the URL as given, with no scheme check or login fields, and
		// sets 7000 ms timeouts on the shared client. A status other than 200 gives the empty
		// string.
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 7000);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 7000);
		HttpGet get = new HttpGet(request.url);
		HttpResponse response = client.execute(get);
		logHeaders(response);
		if (response.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} else {
			result = "";
		}
		get.abort();

		return result;
	}

	private static String buildUserAgent(Context context) {
		// build User-Agent
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		boolean isWifiConnected;
		boolean isWwanConnected;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo niWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWifiConnected = niWifi != null ? niWifi.isConnectedOrConnecting() : false;

		NetworkInfo niWwan = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		isWwanConnected = niWwan != null ? niWwan.isConnectedOrConnecting() : false;

		// Wi-Fi takes priority over mobile when both are connected or connecting. For example,
		// Wi-Fi up and mobile connecting gives WIFI, mobile alone gives 2G/3G, and neither gives
		// the third label.
		NetworkStatus networkStatus = isWifiConnected ? NetworkStatus.MC_NETWORK_STATUS_WIFI
				: (isWwanConnected ? NetworkStatus.MC_NETWORK_STATUS_WWAN : NetworkStatus.MC_NETWORK_STATUS_NONE);
		String netTypeString = networkStatus == NetworkStatus.MC_NETWORK_STATUS_WWAN ? "2G/3G"
				: (networkStatus == NetworkStatus.MC_NETWORK_STATUS_WIFI ? "WIFI" : "Unkonw");

		// Produces text of the form mukewang/versionName (Android release; brand model
		// Build/id),Network type.
		String userAgent = String.format("%s/%s (Android %s; %s Build/%s),Network %s", "mukewang", info.versionName,
				Build.VERSION.RELEASE, Build.BRAND + " " + Build.MODEL, Build.ID, netTypeString);
		return userAgent;
	}

	private static void logHeaders(HttpResponse response) {
		Header[] headers = response.getAllHeaders();
		int len = headers.length;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			// Headers are appended as name:value with no separator between them, then logged once
			// at verbose level.
			sb.append(headers[i].getName() + ":" + headers[i].getValue());
		}
		Logger.verbose(TAG, sb.toString());
	}

	public static String doMultipartPost(RequestParams request, RequestConfig config, Context context) throws Exception {
		// Each call creates its own client, so these 8000 ms timeouts do not affect the shared
		// one.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 8000);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		// Here nameValuePairs map part names to local file paths, and each path becomes a file
		// part. This happens before the URL check.
		List<NameValuePair> extraPairs = request.nameValuePairs;
		if (extraPairs != null) {
			for (NameValuePair pair : extraPairs) {
				String fileUrl = pair.getValue();
				File file = new File(fileUrl);
				FileBody body = new FileBody(file);
				multipartEntity.addPart(pair.getName(), body);
			}
		}

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		String string = "";
		if (request.url.startsWith("http://") || request.url.startsWith("https://")) {
			String loginType = config.getLoginType(context);
			values.add(new BasicNameValuePair("loginType", loginType));
			values.add(new BasicNameValuePair("params.loginType", loginType));
			String loginToken = EventLogger.readValue("learloginType", context).toString();
			values.add(new BasicNameValuePair("unTyxlLoginToken", loginToken));
			HttpPost post = new HttpPost(request.url);
			// Only the multipart path adds a token field, which the config supplies for this URL.
			values.add(new BasicNameValuePair("token", config.getToken(context, request.url)));
			for (String key : request.values.keySet()) {
				if (request.values.get(key) != null) {
					values.add(new BasicNameValuePair(key, request.values.get(key).toString()));
				}
			}

			// Every form field, login fields first, becomes a UTF-8 text part next to the file
			// parts.
			for (NameValuePair pairPart : values) {
				StringBody stringBody = new StringBody(pairPart.getValue(), Charset.forName(HTTP.UTF_8));
				multipartEntity.addPart(pairPart.getName(), stringBody);
			}

			post.setEntity(multipartEntity);
			HttpResponse response = client.execute(post);

			int status = response.getStatusLine().getStatusCode();
			// 请求成功
			if (status == 200) {
				string = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			} else {
				// A non-200 status throws, so multipartPostAsync reports a failure whose message
				// carries the status, for example 500 appended to the text.
				throw new RuntimeException("服务器错误" + status);
			}
		}

		return string;
	}

	public static void postAsync(final RequestParams request, final RequestConfig config, final Context context) {
		Logger.debug(TAG, "请求地址： " + request.url);
		TextHolder textHolder = new TextHolder() {
			private String message;

			@Override
			public String getText() {
				String res = null;
				try {
					res = HttpRequestHelper.doPost(request, config, context);
				} catch (Exception e1) {
					// A failed first attempt is retried once. Only the second failure's message is
					// kept for setText.
					try {
						res = doPost(request, config, context);
					} catch (Exception e) {
						e.printStackTrace();
						// message stays null when doPost returns without throwing, as it does on a
						// non-200 status.
						message = e.getMessage();
					}
				}
				return res;
			}

			@Override
			public void setText(String text) {
				Logger.info(TAG, "返回数据： " + text);
				if (null != request.listener) {
					if (text != null && !text.isEmpty()) {
						// For example, errorCode "2" or "3" parses to TOKEN_INVALID or
						// PASSWORD_ERROR. Either one sends the broadcast below, and the listener
						// is not called.
						ResultCodes code = parseResultCode(text);
						if (code != null && (code == ApiResult.ResultCodes.MC_RESULT_CODE_TOKEN_INVALID||code==ResultCodes.MC_RESULT_CODE_PASSWORD_ERROR)) {
							//token失效
							Intent intent = new Intent("com.jalnorio.taiji.TOKEN_INVALID");
							// Setting the package limits delivery of the broadcast to receivers in
							// this app.
							intent.setPackage(MoocApplication.getAppContext().getPackageName());
							MoocApplication.getAppContext().sendBroadcast(intent);
						}else{
							// Any other non-empty reply, including errorCode 0 or non-JSON text,
							// is cached under the URL and its parameters and reported as success.
							CacheDao cacheDao = new CacheDao();
							// The cache entry is written before the listener is called.
							cacheDao.saveCache(cacheKey(request), text);
							request.listener.onResult(ApiResult.create(
									ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS, text), text);
						}
					} else {
						// An empty or null reply reports FAILURE with the stored message, which
						// may be null.
						request.listener.onResult(
								ApiResult.create(ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE, message), message);
					}
				}
			}
		};
		new TextLoadTask(textHolder).executeOnExecutor(executor, 0);
	}

	/**
	 * 获取错误码
	 */
	public static ResultCodes parseResultCode(String text) {
		 ResultCodes code=null;
			 try {
				// Maps errorCode 2, 3, 1 and 0 to TOKEN_INVALID, PASSWORD_ERROR, SUCCESS and
				// FAILURE. A missing key, any other value, or text that is not a JSON object
				// returns null.
				JSONObject json=new JSONObject(text);
				if(json.has("errorCode")){
				String error= json.getString("errorCode");
					if("2".equals(error)){
						code=ResultCodes.MC_RESULT_CODE_TOKEN_INVALID;
					}else if("3".equals(error)){
						code=ResultCodes.MC_RESULT_CODE_PASSWORD_ERROR;
					}else if("1".equals(error)){
						code=ResultCodes.MC_RESULT_CODE_SUCCESS;
					}else if("0".equals(error)){
						code=ResultCodes.MC_RESULT_CODE_FAILURE;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return code;
	}

	/**
	 * The cache key: the URL with the request's parameters, so other pages or queries of one URL
	 * are not answered with each other's replies.
	 */
	private static String cacheKey(RequestParams request) {
		// The TreeMap sorts parameters by key, so insertion order does not change the key. For
		// example, URL u with page=2 and size=10 gives u{page=2, size=10}. nameValuePairs are not
		// part of the key.
		return request.values == null ? request.url : request.url + new TreeMap<String, Object>(request.values);
	}

	/**
	 * Delivers the cached response for the request's URL and parameters; reports a network
	 * failure when nothing is cached and the network is unavailable.
	 */
	public static void loadFromCache(final RequestParams request, final Context context, final boolean isNetworkAvailable) {
		TextLoadTask textLoadTask = new TextLoadTask(new TextHolder() {
			@Override
			public String getText() {
				String str = null;
				try {
					CacheDao cacheDao = new CacheDao();
					// A cache read that throws is treated like a miss.
					str = cacheDao.getCache(cacheKey(request));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return str;
			}

			@Override
			public void setText(String text) {
				if (null != request.listener) {
					if (text != null && !text.isEmpty()) {
						request.listener.onResult(ApiResult
								.create(ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS, text), text);
					} else if (!isNetworkAvailable) {
						request.listener.onResult(ApiResult.create(ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE,
								"MC_RESULT_CODE_NETWORK_FAILURE"), "MC_RESULT_CODE_NETWORK_FAILURE");
					}
				}
			}
		});
		textLoadTask.executeOnExecutor(executor, 0);

	}

	/**
	 * 异步请求
	 */
	public static void getAsync(final RequestParams request, final RequestConfig config, final Context context) {
		Logger.info(TAG, "请求地址： " + request.url);
		TextHolder textHolder = new TextHolder() {
			private String message;

			@Override
			public String getText() {
				String res = null;
				try {
					res = HttpRequestHelper.doGet(request, config, context);
				} catch (Exception e1) {
					// As in postAsync, a failure is retried once and only the second failure's
					// message is kept.
					try {
						res = HttpRequestHelper.doGet(request, config, context);
					} catch (Exception e) {
						e.printStackTrace();
						message = e.getMessage();
					}
				}
				return res;
			}

			@Override
			public void setText(String text) {
				Logger.info(TAG, "返回数据： " + text);
				if (null != request.listener) {
					// Any non-empty reply counts as success here. There is no errorCode check and
					// nothing is cached.
					if (text != null && !text.isEmpty()) {
						request.listener.onResult(ApiResult.create(
								ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS, text), text);
					} else {
						request.listener.onResult(
								ApiResult.create(ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE, message), message);
					}
				}
			}
		};
		new TextLoadTask(textHolder).executeOnExecutor(executor, 0);
	}

	/**
	 * 上传文件
	 */
	public static void multipartPostAsync(final RequestParams request, final RequestConfig config, final Context context) {
		TextHolder textHolder = new TextHolder() {
			private String message;

			@Override
			public String getText() {
				String res = null;
				try {
					res = HttpRequestHelper.doMultipartPost(request, config, context);
				} catch (Exception e1) {
					message = e1.getMessage();
				}
				return res;
			}

			@Override
			public void setText(String text) {
				if (null != request.listener) {
					if (text != null && !text.isEmpty()) {
						request.listener.onResult(ApiResult.create(
								ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS, text), text);
					} else {
						request.listener.onResult(
								ApiResult.create(ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE, message), message);
					}
				}
			}
		};
		new TextLoadTask(textHolder).executeOnExecutor(executor, 0);
	}
}
