/*
 * Singleton front end to one Volley RequestQueue; init must run first, since request throws
 * NullPointerException while the queue is null. The get and post overloads fill in defaults and
 * end in the HttpCallback form of request, which wraps the caller's callback in a ResponseCallback
 * that decodes the body as UTF-8. The ResponseCallback form builds a BodyRequest, sets caching,
 * headers and retry policy, links the listener for cancel and URL, calls onStart and queues it.
 */
package com.jalnorio.common.volley.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class VolleyHelper
{
  /**
   * volatile makes the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile VolleyHelper instance = null;

  private RequestQueue requestQueue = null;

  private static final int DEFAULT_TIMEOUT_MS = 10000;
  private static final int DEFAULT_MAX_RETRIES = 1;
  private static final String CHARSET = "UTF-8";
  /**
   * Read by BodyRequest to decide whether to log method, URL and body.
   */
  public static boolean debug = true;

  public void init(Context context) {
    if (this.requestQueue == null)
      this.requestQueue = Volley.newRequestQueue(context);
  }

  public static VolleyHelper getInstance()
  {
    if (instance == null) {
      synchronized (VolleyHelper.class) {
        if (instance == null) {
          instance = new VolleyHelper();
        }
      }
    }
    return instance;
  }

  public RequestQueue getRequestQueue()
  {
    return this.requestQueue;
  }

  public Cancelable get(String url, final HttpCallback callback, int requestId)
  {
    return get(url, callback, true, requestId);
  }

  public Cancelable get(String url, final HttpCallback callback, boolean cache, int requestId)
  {
    return request(Request.Method.GET, url, null, null, callback, cache, DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, requestId);
  }

  public Cancelable post(String url, Object body, final HttpCallback callback, int requestId)
  {
    // POSTs default to no caching, a 10000 ms timeout and one retry.
    return post(url, body, callback, false, DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, requestId);
  }

  public Cancelable post(String url, Object body, final HttpCallback callback, boolean cache, int timeout, int maxRetries, int requestId)
  {
    return request(Request.Method.POST, url, 
      body, null, callback, cache, timeout, maxRetries, requestId);
  }

  public Cancelable request(int method, String url, Object body, Map<String, String> params, final HttpCallback callback, boolean cache, int timeout, int maxRetries, int requestId)
  {
    return request(method, url, 
      body, params, new ResponseCallback() {
        // The outer callback may be null; each hook then does nothing.
        public void onStart() {
          if (callback != null)
            callback.onStart();
        }

        public void onSuccess(byte[] data, Map<String, String> head, String url, int requestId)
        {
          String info = null;
          try {
            // info stays null if the charset is rejected, and success still runs.
            info = new String(data, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          if (callback != null)
            callback.success(info, head, url, requestId);
        }

        public void onError(String message, String url, int requestId)
        {
          if (callback != null)
            callback.error(message, url, requestId);
        }
      }
      , cache, timeout, maxRetries, requestId);
  }

  public Cancelable request(int method, String url, Object body, Map<String, String> params, ResponseCallback callback, boolean cache, int timeout, int maxRetries, int requestId)
  {
    if (callback == null) throw new NullPointerException();
    ResponseListener responseListener = new ResponseListener(callback, requestId);
    Request request;
    // form bodies are always sent as uncached POST requests
    if ((body != null) && ((body instanceof MapBody))) {
      // The method and cache arguments are ignored for MapBody bodies.
      request = new BodyRequest(Request.Method.POST, url, body, responseListener, responseListener);
      request.setShouldCache(false);
    }
    else {
      request = new BodyRequest(method, url, body, responseListener, responseListener);
      request.setShouldCache(cache);
    }
    // params are extra headers, not form fields; they go into the map BodyRequest.getHeaders
    // returns, which is the request's own map and is sent later.
    if ((params != null) && (!params.isEmpty()))
      try {
        request.getHeaders().putAll(params);
      } catch (AuthFailureError e) {
        e.printStackTrace();
      }
    // A backoff multiplier of 1.0 keeps the timeout fixed, so 10000 ms with one retry allows two
    // attempts of 10 s each.
    request.setRetryPolicy(new DefaultRetryPolicy(timeout, maxRetries, 1.0F));
    responseListener.setRequest(request);
    // Thrown after building but before onStart, so no callback fires when init was skipped.
    if (this.requestQueue == null) throw new NullPointerException();
    callback.onStart();
    this.requestQueue.add(request);
    return responseListener;
  }

  private VolleyHelper()
  {
  }

  public interface HttpCallback
  {
    void onStart();

    void success(String response, Map<String, String> headers, String url, int requestId);

    void error(String message, String url, int requestId);
  }
}
