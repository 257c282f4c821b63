/*
 * Runs login and registration off the main thread. Each method builds a query URL from its
 * arguments, runs the HTTP call in an AsyncTask on HttpAgent's shared executor, and hands the
 * server's answer to the ResultCallback. A successful registration goes on to log in with the same
 * credentials, so that caller's callback receives the login result instead.
 */
package com.jalnorio.common.cloud;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户服务
 */
public class AccountService {
	public static void login(final String account, final String password,
			String sitecode, final ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sitecode", sitecode);
		params.put("uid", account);
		// Only the MD5 hex of the password's default-charset bytes is sent.
		params.put("md5passwd", CloudUtils.md5Hex(password.getBytes()));
		final String url = CloudUtils.buildUrl(
				CloudConstants.AUTHORIZE_URL, params);
		new AsyncTask<Integer, Integer, String>() {
			protected String doInBackground(Integer... params) {
				return request(params);
			}

			protected void onPostExecute(String result) {
				// onPostExecute runs on the main thread, so the callback runs there too.
				deliver(result);
			}

			protected String request(Integer... params) {
				String result = null;
				// Any exception triggers one identical retry; if that also fails, the result stays
				// null and the callback receives null.
				try {
					result = HttpAgent.getInstance().login(url);
				} catch (Exception e) {
					try {
						result = HttpAgent.getInstance().login(url);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				return result;
			}

			protected void deliver(String result) {
				super.onPostExecute(result);
				callback.onResult(result);
			}
		}.executeOnExecutor(HttpAgent.getExecutor(), 0);
	}

	public static void register(final String account, final String password,
			final String sitecode, final ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sitecode", sitecode);
		params.put("account", account);
		params.put("pwd", password);
		final String url = CloudUtils.buildUrl(
				CloudConstants.REGISTER_URL, params);
		new AsyncTask<Integer, Integer, String>() {
			protected String doInBackground(Integer... params) {
				return request(params);
			}

			protected void onPostExecute(String result) {
				deliver(result);
			}

			protected String request(Integer... params) {
				String result = null;
				try {
					result = HttpAgent.getInstance().register(url);
				} catch (Exception e) {
					try {
						result = HttpAgent.getInstance().register(url);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				return result;
			}

			protected void deliver(String result) {
				super.onPostExecute(result);
				// HttpAgent.register returns the literal "success" for its accepted codes,
				// matching RESULT_SUCCESS; anything else, including null, goes straight to the
				// callback.
				if (CloudConstants.RESULT_SUCCESS.equals(result)) {
					login(account, password, sitecode, callback);
				} else {
					callback.onResult(result);
				}
			}
		}.executeOnExecutor(HttpAgent.getExecutor(), 0);


	}


}
