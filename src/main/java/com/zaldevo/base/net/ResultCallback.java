/*
 * Receives a request's ApiResult along with its reply text or failure message.
 */
package com.zaldevo.base.net;

import com.zaldevo.base.model.ApiResult;

public interface ResultCallback {

  public void onResult(ApiResult status, String text);

}
