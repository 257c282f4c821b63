/*
 * Receives the API response and the parsed JSON body, which is null on failure.
 */
package com.jalnorio.taiji.net;

import com.zaldevo.imooc.logic.model.ApiResponse;

import org.json.JSONObject;

public interface ResultCallback {
    public void onResult(ApiResponse response, JSONObject obj);
}
