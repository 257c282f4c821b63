package com.jalnorio.common.volley.http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Hands back the raw NetworkResponse. A MapBody supplies an entity, a String is sent as UTF-8
 * bytes, and a Map becomes form parameters when there is no entity.
 */
class BodyRequest
  extends Request<NetworkResponse>
{
  private final Response.Listener<NetworkResponse> listener;
  private Object body = null;
  private HttpEntity entity = null;
  private Map<String, String> headers = new HashMap<String, String>();

  public BodyRequest(int method, String url, Object body, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener)
  {
    super(method, url, errorListener);
    this.body = body;
    this.listener = listener;

    if (VolleyHelper.debug) {
      Log.d("volley", "method:" + method);
      Log.d("volley", "url:" + url);
    }
    

    // With a null body the entity stays null, so getBodyContentType() returns null and getBody() falls back to super.
    if (this.body == null) return;
    if ((this.body instanceof MapBody)) {
      MapBody mapBody = (MapBody)body;
      this.entity = mapBody.getEntity();

      StringBuilder sb = new StringBuilder();
      List list = mapBody.getNameValuePairs();
      for (int i = 0; i < list.size(); i++) {
        // Every element of getNameValuePairs must be a BasicNameValuePair; any other type throws
        // ClassCastException.
        BasicNameValuePair v = (BasicNameValuePair)list.get(i);
        sb.append(v.getName() + ":" + v.getValue() + "\n");
      }
      
      if (VolleyHelper.debug)
        Log.d("volley", "postMapBody:\n" + sb.toString());
    }
    else if (VolleyHelper.debug)
      Log.d("volley", "postBody:" + body);
  }

  // a Map body is sent as form parameters unless an entity is used
  protected Map<String, String> getParams()
    throws AuthFailureError
  {
    if ((this.entity == null) && (this.body != null) && 
      ((this.body instanceof Map))) {
      return (Map<String, String>)this.body;
    }
    return null;
  }

  public Map<String, String> getHeaders()
    throws AuthFailureError
  {
    Map<String, String> headers = super.getHeaders();
    // Collections.emptyMap() is immutable, so it is swapped for this request's own HashMap that
    // callers can write to and that later calls (the sending one too) return.
    if ((headers == null) || (headers.equals(Collections.emptyMap()))) {
      headers = this.headers;
    }
    return headers;
  }

  public String getBodyContentType() {
    if (this.entity != null) {
      // Throws NullPointerException if the entity carries no Content-Type header.
      return this.entity.getContentType().getValue();
    }
    // a Map body goes as form parameters (getParams), so it is sent with the form content type
    if ((this.body instanceof Map)) {
      return super.getBodyContentType();
    }

    return null;
  }

  public byte[] getBody() throws AuthFailureError
  {
    // A String body takes priority over any entity; if UTF-8 encoding fails, it falls through to
    // the entity or super path.
    if ((this.body != null) && ((this.body instanceof String))) {
      String sendBody = (String)this.body;
      // An empty string sends no body at all rather than zero bytes.
      if (sendBody.length() == 0) return null;
      try {
        return sendBody.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    byte[] entityContent = null;
    if (this.entity != null) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try {
        this.entity.writeTo(bytes);
      } catch (IOException e) {
        e.printStackTrace();
        // A failed write sends no body instead of partial bytes.
        return null;
      }
      entityContent = bytes.toByteArray();
    } else {
      entityContent = super.getBody();
    }
    return entityContent;
  }

  @Override
  protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
    // Every response counts as success here, with its cache entry derived from the response
    // headers.
    return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
  }

  @Override
  protected void deliverResponse(NetworkResponse response)
  {
    this.listener.onResponse(response);
  }
}
