/*
 * Lets a caller stop a request it started, through the handle VolleyHelper returns.
 */
package com.jalnorio.common.volley.http;

public interface Cancelable
{
  void cancel();
}
