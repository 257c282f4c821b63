/*
 * A raw-typed Volley POST request that sends params as form fields and parses the response body as
 * a JSONObject. Volley calls parseNetworkResponse off the main thread, then deliverResponse, which
 * casts the result back and hands it to the listener.
 */
package com.jalnorio.taiji.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostJsonRequest extends Request {

	private Response.Listener<JSONObject> listener;

	private Map<String, String> params;

	@Override
	protected void deliverResponse(Object response) {
		deliverJsonResponse((JSONObject) response);
	}

	public PostJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result = null;
		try {
			// The charset comes from the Content-Type header, or Volley's default when the header
			// names none.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Cache headers are kept so Volley can cache the parsed result.
			result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			// A body that is not a JSON object reaches the error listener as a ParseError.
			result = Response.error(new ParseError(je));
		}
		
		return result;
	}

	protected void deliverJsonResponse(JSONObject response) {
		listener.onResponse(response);
	}

}
