/*
 * Wraps two music requests. Each one reads a URL from the shared ServerConfig singleton and passes
 * it to RequestUtil.send, together with an optional parameter map. RequestUtil.send then reports
 * back through the caller's ResultCallback.
 */
package com.jalnorio.taiji.net.manager;

import com.jalnorio.taiji.net.RequestUtil;
import com.jalnorio.taiji.net.ResultCallback;
import com.jalnorio.taiji.util.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public class MusicApi {
	
    public static final String SERVICE_NAME = "MusicService";

    /**
     * 查询音乐
     */
    public void queryMusic(ResultCallback listener) {
        
        RequestUtil.send(ServerConfig.getInstance().musicListUrl, null, listener);
    }
    
    /**
     * 查询音乐url
     */
    public void queryMusicById(ResultCallback listener,String id) {
        String url = ServerConfig.getInstance().musicDownloadUrlAlt;
        Map<String, String> params = new HashMap<String, String>();
        // The track id is sent under the key "params.id", and the map is posted to the alternate
        // download URL.
        params.put("params.id", id);
        RequestUtil.send(url,params,listener);
    }
}
