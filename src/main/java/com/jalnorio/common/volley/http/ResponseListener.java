/*
 * Adapts Volley's success and error listeners into ResponseCallback calls, tagging each with the
 * request URL and the caller's requestId; VolleyHelper sets the request before queueing, which
 * getUrl needs.
 */
package com.jalnorio.common.volley.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class ResponseListener
  extends RequestHolder
  implements Response.ErrorListener, Response.Listener<NetworkResponse>
{
  private ResponseCallback callback;
  private int requestId = 0;

  public ResponseListener(ResponseCallback callback, int id) {
    this.callback = callback;
    this.requestId = id;
  }

  @Override
  public void onErrorResponse(VolleyError volleyError)
  {
    String message = "Server Response Error";
    if (volleyError.getMessage() != null) {
      message = volleyError.getMessage();
    } else {
      // append the HTTP status code when a network response is available
      try {
        // When networkResponse is null the exception is swallowed and the plain message stays; a
        // 500 reply gives "Server Response Error (500)".
        message = message + " (" + volleyError.networkResponse.statusCode + ")";
      }
      catch (Exception e) {
      }
    }
    this.callback.onError(message, getUrl(), this.requestId);
  }

  @Override
  public void onResponse(NetworkResponse response) {
    this.callback.onSuccess(response.data, response.headers, getUrl(), this.requestId);
  }
}
