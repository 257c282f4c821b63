package com.jalnorio.common.volley.http;

import java.util.Map;

/**
 * VolleyHelper calls onStart before it queues the request.
 */
public abstract interface ResponseCallback
{
  public abstract void onStart();

  public abstract void onSuccess(byte[] data, Map<String, String> headers, String url, int requestId);

  public abstract void onError(String message, String url, int requestId);
}
