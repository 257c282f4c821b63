package com.jalnorio.common.volley.http;

/**
 * Handle that VolleyHelper returns for each request it queues.
 */
public abstract interface Cancelable
{
  public abstract void cancel();
}
