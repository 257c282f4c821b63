/*
 * Receives onStart before queueing, then raw response bytes and headers or an error message.
 */
package com.jalnorio.common.volley.http;

import java.util.Map;

public interface ResponseCallback
{
  void onStart();

  void onSuccess(byte[] data, Map<String, String> headers, String url, int requestId);

  void onError(String message, String url, int requestId);
}
