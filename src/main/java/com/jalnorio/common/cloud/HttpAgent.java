/*
 * Performs the HTTP calls for the cloud code and holds the session they share. One lazily created
 * instance keeps two pieces of state: the token, sent as a "token" header by fetchBytes and
 * postEntity, and the cookie store captured on a successful login. clearSession wipes both, and
 * login and register call it whenever they fail. Each of login and register builds a short-lived
 * DefaultHttpClient, fetches the body through fetchBytes, decodes it as UTF-8 JSON with the shared
 * Gson, and shuts the client down afterwards. The static executor is the pool AccountService runs
 * its tasks on.
 */
package com.jalnorio.common.cloud;

import android.net.Uri;

import com.google.gson.Gson;
import com.jalnorio.common.util.Logger;
import com.jalnorio.common.download.model.LoginOpResult;
import com.jalnorio.common.download.model.RegisterOpResult;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpAgent {
	private static ExecutorService executor;

	/**
	 * Created on first call and sized to the processor count; later calls reuse the same pool.
	 */
	public static ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(Runtime.getRuntime()
					.availableProcessors());
		}
		return executor;
	}

	private static final String TAG = "HttpAgent";
	private static HttpAgent instance = null;
	private String token;
	private CookieStore cookieStore;
	private static Gson gson = new Gson();

	/**
	 * Lazy singleton: every caller after the first gets the same instance, and with it the same
	 * token and cookies.
	 */
	public static HttpAgent getInstance() {
		if (instance == null) {
			instance = new HttpAgent();
		}
		return instance;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public static Gson getGson() {
		return gson;
	}

	public void clearSession() {
		this.cookieStore = null;
		this.token = null;
	}

	/**
	 * Same query building as CloudUtils.buildUrl: values are URI-encoded, keys are not, and the
	 * trailing & is removed.
	 */
	public static String buildUrl(String url, Map<String, Object> params) {
		if (url.indexOf("?") == -1) {
			url = url + "?";
		}
		StringBuffer suffix = new StringBuffer();
		for (Map.Entry<String, Object> en : params.entrySet()) {
			suffix.append(en.getKey()).append("=").append(Uri.encode(String.valueOf(en.getValue())))
					.append("&");
		}
		int len = suffix.length();
		if (len > 1) {
			suffix.deleteCharAt(len - 1);
		}
		return url + suffix;
	}

	// Android 端与服务端后台交互
	public String login(String url) throws Exception {
		DefaultHttpClient client = null;
		StringBuilder sb = new StringBuilder();
		try {
			client = new DefaultHttpClient();
			// Connect timeout is 5000 ms (5 s), read timeout is 1800000 ms (30 minutes), and the
			// socket buffer is 20 * 1024 = 20480 bytes; register uses the same values.
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					1800000);
			client.getParams().setParameter(
					CoreConnectionPNames.SOCKET_BUFFER_SIZE, 20 * 1024);
			String res = new String(fetchBytes(client, url), Charset.forName("UTF-8"));
			String result = sb.append(res).toString();

			LoginOpResult loginOpResult = getGson().fromJson(result, LoginOpResult.class);
			// Only a statusLine of exactly "200" counts as success. Then the client's cookies and
			// token become the session and the token is returned; otherwise the error code is
			// returned, so callers get either a token or an error code as the same String.
			if ("200".equals(loginOpResult.getStatusLine())) {
				cookieStore = client.getCookieStore();
				this.token = loginOpResult.getToken();
				return loginOpResult.getToken();
			} else {
				return loginOpResult.getErrorCode();
			}
		} catch (Exception e) {
			// url 中带有密码信息，不写入日志
			Logger.error(TAG, "login失败");
			e.getLocalizedMessage();
			// Any failure, including a JSON parse error, clears the session before the exception
			// is rethrown.
			clearSession();
			throw e;
		} finally {
			if (client != null) {
				// Runs whether the call returned or threw, releasing the connections; a client is
				// never reused across calls.
				client.getConnectionManager().shutdown();
			}
		}
	}

	public String register(String url) throws Exception {
		DefaultHttpClient client = null;
		StringBuilder sb = new StringBuilder();
		try {
			client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					1800000);
			client.getParams().setParameter(
					CoreConnectionPNames.SOCKET_BUFFER_SIZE, 20 * 1024);
			String res = new String(fetchBytes(client, url), Charset.forName("UTF-8"));
			String result = sb.append(res).toString();

			RegisterOpResult opResult = getGson().fromJson(result, RegisterOpResult.class);

			// Codes "-2" and "1" both map to the literal "success"; any other code returns the
			// server's tips text.
			if ("-2".equals(opResult.getCode())
					|| "1".equals(opResult.getCode())) {
				return "success";
			} else {
				return opResult.getTips();
			}
		} catch (Exception e) {
			// url 中带有密码信息，不写入日志
			Logger.error(TAG, "注册失败");
			e.getLocalizedMessage();
			clearSession();
			throw e;
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	public byte[] fetchBytes(DefaultHttpClient client, String url)
			throws IOException, ClientProtocolException {
		HttpEntity entity;
		ByteArrayOutputStream baos = null;
		DataInputStream dis = null;
		try {
			if (!url.startsWith("https://")) {
				url = "https://" + url;
			}
			HttpGet request = new HttpGet(url);
			// Sends whatever token the field holds at this moment, including during login itself.
			request.setHeader("token", token);

			HttpResponse response = client.execute(request);
			entity = response.getEntity();
			dis = new DataInputStream(entity.getContent());
			baos = new ByteArrayOutputStream();
			byte[] bs = new byte[1024];
			// Reads 1024-byte chunks until read returns -1, then returns everything read; the
			// whole body is held in memory.
			while (true) {
				int i = dis.read(bs);
				if (i == -1) {
					return baos.toByteArray();
				} else {
					baos.write(bs, 0, i);
				}
			}

		} finally {
			// Streams are closed even when execute or read throws; closing the
			// ByteArrayOutputStream does not affect the array already returned.
			if (dis != null) {
				dis.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
	}

	public byte[] postEntity(DefaultHttpClient client, String url,
			HttpEntity reqEntity) throws IOException, ClientProtocolException {
		ByteArrayOutputStream baos = null;
		DataInputStream dis = null;
		try {
			if (!url.startsWith("https://")) {
				url = "https://" + url;
			}
			HttpPost request = new HttpPost(url);
			request.setHeader("token", token);
			request.setEntity(reqEntity);
			HttpResponse response = client.execute(request);
			// The status is only logged, so the body is read and returned for every status code.
			Logger.info(TAG, url + ">>>response.getStatusLine().getStatusCode() = "
							+ response.getStatusLine().getStatusCode());
			HttpEntity resEntity = response.getEntity();
			dis = new DataInputStream(resEntity.getContent());
			baos = new ByteArrayOutputStream();
			byte[] bs = new byte[1024];
			while (true) {
				int i = dis.read(bs);
				if (i == -1) {
					return baos.toByteArray();
				} else {
					baos.write(bs, 0, i);
				}
			}
		} finally {
			if (dis != null) {
				dis.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
	}

	/**
	 * Same as postEntity, except the header uses the token parameter instead of the session field.
	 */
	public byte[] postEntityWithToken(DefaultHttpClient client, String url,
			String token, HttpEntity reqEntity) throws IOException,
			ClientProtocolException {
		ByteArrayOutputStream baos = null;
		DataInputStream dis = null;
		try {
			if (!url.startsWith("https://")) {
				url = "https://" + url;
			}
			HttpPost request = new HttpPost(url);
			request.setHeader("token", token);
			request.setEntity(reqEntity);
			HttpResponse response = client.execute(request);
			Logger.info(
					TAG,
					url + ">>>response.getStatusLine().getStatusCode() = "
							+ response.getStatusLine().getStatusCode());
			HttpEntity resEntity = response.getEntity();
			dis = new DataInputStream(resEntity.getContent());
			baos = new ByteArrayOutputStream();
			byte[] bs = new byte[1024];
			while (true) {
				int i = dis.read(bs);
				if (i == -1) {
					return baos.toByteArray();
				} else {
					baos.write(bs, 0, i);
				}
			}
		} finally {
			if (dis != null) {
				dis.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
	}
}
