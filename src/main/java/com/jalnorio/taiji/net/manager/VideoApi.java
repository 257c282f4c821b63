/*
 * Builds the video-service requests. Most methods read one URL from the ServerConfig singleton,
 * sometimes put a single "params.id" or "params.ids" value in a map, and pass both to
 * RequestUtil.send so the result reaches the caller's ResultCallback. uploadVideo works
 * differently. It grabs a frame from the local video and saves it as a thumbnail image, attaches
 * that file as a part beside form fields describing the video, and posts through
 * NetworkHelper.uploadRequest. On success it sets state 5 on the FileInfo and broadcasts
 * "cloud_success".
 */
package com.jalnorio.taiji.net.manager;

import android.content.Context;
import android.content.Intent;

import com.jalnorio.common.download.model.FileInfo;
import com.jalnorio.taiji.net.RequestUtil;
import com.jalnorio.taiji.net.ResultCallback;
import com.jalnorio.taiji.util.BitmapUtils;
import com.jalnorio.taiji.util.ServerConfig;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.net.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 视频相关网络请求
 */
public class VideoApi {

    public static final String SERVICE_NAME = "VideoService";

    /**
     * 获取视频分类
     */
    public void getVideoTypes(ResultCallback listener) {

        RequestUtil.send(ServerConfig.getInstance().videoTypeUrl, null, listener);
    }

    /**
     * 登录
     */
    public void login(ResultCallback listener) {

        RequestUtil.send(ServerConfig.getInstance().loginUrl, null, listener);
    }

    /**
     * 批量删除视频
     */
    public void deleteVideosByIds(ResultCallback listener, String ids) {
        Map<String, String> params = new HashMap<String, String>();
        // All ids travel as one string, so any joining of several ids into that string is up to
        // the caller.
        params.put("params.ids", ids);
        RequestUtil.send(ServerConfig.getInstance().deleteVideosUrl, params, listener);
    }

    /**
     * fileInfo must already hold a title and a file path, because both feed the thumbnail step
     * before any request is built.
     */
    public void uploadVideo(final FileInfo fileInfo, final Context context) {
        String url = ServerConfig.getInstance().saveFileUrl;
        RequestParams params = new RequestParams();
        params.url = url;

        List<String> localpath = null;
        localpath = new ArrayList<String>();
        // Extracts a frame from the local video and saves it under the video title, keeping its
        // absolute path. This path is the only entry in localpath, so the loop below runs exactly
        // once.
        String thumbnailPath = BitmapUtils.saveBitmap(fileInfo.getFileTitle(), BitmapUtils.extractVideoFrame(fileInfo.getFilePath())).getAbsolutePath();
        localpath.add(thumbnailPath);

        List<NameValuePair> pairs = null;
        Map<String, String> map = new HashMap<String, String>();
        map.put("opt", "1");
        // localpath always holds one entry at this point, so this branch is always taken.
        if (localpath != null && localpath.size() > 0) {
            pairs = new ArrayList<NameValuePair>();
            for (int i = 0; i < localpath.size(); i++) {
                String tmpPath = localpath.get(i);
                URLEncoder.encode(tmpPath);
                pairs.add(new BasicNameValuePair("entity.file.file", tmpPath));
                String type = ".jpg";
                // The file fields share one map with the params.* fields, so on any repeated loop
                // pass a later value would overwrite an earlier one.
                map.put("entity.file.fileType", type);
                map.put("entity.file.rules", "jpg,jpeg");
                // The file name is the text after the last '/'. For example, "/sdcard/a/clip.jpg"
                // gives "clip.jpg", while a path without '/' is kept whole because lastIndexOf
                // returns -1 and the substring starts at 0.
                String fileName = tmpPath.substring(tmpPath.lastIndexOf("/") + 1,
                        tmpPath.length());
                map.put("entity.file.filename", fileName);
                map.put("entity.file.security", "1");
            }
            params.nameValuePairs = pairs;
        }

        // Title and description are URL-encoded before they go into the map, whereas cover path,
        // type, tags and local path are sent as they are.
        map.put("params.title", URLEncoder.encode(fileInfo.getFileTitle()));

        map.put("params.url", fileInfo.getCoverPath());
        map.put("params.desc", URLEncoder.encode(fileInfo.getFileDesc()));
        map.put("params.type", fileInfo.getFileClassify());
        map.put("params.tag", fileInfo.getFileTags());
        map.put("params.localPath", fileInfo.getFilePath());
        // The file size is sent as its decimal string form.
        map.put("params.filesize", String.valueOf(fileInfo.getFileSize()));
        params.values = map;
        params.listener = new com.zaldevo.base.net.ResultCallback() {

            @Override
            public void onResult(ApiResult apiResult, String msg) {
                // A request that did not reach the server (offline, network or HTTP error)
                // leaves the state as it was and sends nothing.
                if (apiResult.getResultCode() != ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
                    return;
                }
                // The state is set before the broadcast goes out, so anything that reacts to
                // "cloud_success" and reads this same FileInfo already sees state 5.
                fileInfo.setState(5);
                Intent intent = new Intent();
                // The intent carries only the action and no extras, so a receiver cannot tell from
                // the intent alone which file finished.
                intent.setAction("cloud_success");
                context.sendBroadcast(intent);
            }
        };
        // Hands the request off with the Context that is also used for the broadcast; the callback
        // above runs when NetworkHelper delivers the result.
        NetworkHelper.uploadRequest(params, context);
    }
    
    /**
     * 查找个人上传的视频
     */
    public void getVideoInfo(ResultCallback listener) {
        RequestUtil.send(ServerConfig.getInstance().videoInfoUrl, null, listener);
    }

    /**
     * 修改视频的转发次数
     */
    public void updateTransmitCount(ResultCallback listener, String id) {

        String url = ServerConfig.getInstance().updateTransmitUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("params.id", id);
        RequestUtil.send(url, params, listener);
    }

    /**
     * 获取微课审核信息
     */
    public void getCheckInfo(ResultCallback listener) {
        RequestUtil.send(ServerConfig.getInstance().checkInfoUrl, null, listener);
    }

    /**
     * 取消提交微课审核
     */
    public void cancelCheckVideo(ResultCallback listener, String id) {
        String url = ServerConfig.getInstance().cancelCheckUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("params.id", id);
        RequestUtil.send(url, params, listener);
    }

    /**
     * 提交微课审核
     */
    public void submitCheck(ResultCallback listener, String id) {
        String url = ServerConfig.getInstance().submitCheckUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("params.id", id);
        RequestUtil.send(url, params, listener);
    }
    /**
     * 获取可分享的视频列表
     */
    public void getCheckPassInfo(ResultCallback listener) {
        RequestUtil.send(ServerConfig.getInstance().checkPassInfoUrl, null, listener);
    }

    /**
     * 第三方登录
     */
    public void otherLogin(ResultCallback listener,Map params) {
        // The raw Map is passed straight through, so its keys and values are entirely what the
        // caller supplied.
        RequestUtil.send(ServerConfig.getInstance().otherLoginUrl, params, listener);
    }

}
