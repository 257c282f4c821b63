/*
 * Holds every server endpoint URL, each built once in the constructor by joining
 * ServerConstants.HOST, PROJECT_PATH and a fixed route. Callers get the lazily created singleton
 * through getInstance and read its public fields directly.
 */
package com.jalnorio.taiji.util;

import com.zaldevo.imooc.logic.util.ServerConstants;

/**
 * 服务器地址配置类
 */
public class ServerConfig {

	public String baseUrl;
	private final String root;

	public ServerConfig() {
		root = "";
		// baseUrl ends with "/", while each route below begins with "/", so every endpoint is host
		// + path + route.
		baseUrl = getHost() + getPath() + "/";

		musicListUrl = getHost() + getPath() + "/mobile/music_queryMusic.action";
		videoTypeUrl = getHost() + getPath() + "/mobile/type/video_getVideoType.action";
		loginUrl = getHost() + getPath() + "/mobile/mobileCloud_login.action";
		saveVideoUrl = getHost() + getPath() + "/mobile/video_saveUploadVideo.action";
		videoInfoUrl = getHost() + getPath() + "/mobile/video_queryVideoInfoBySsoUserId.action";
		// musicDownloadUrl and musicDownloadUrlAlt below are built from the same route, so both
		// hold the same URL.
		musicDownloadUrl = getHost() + getPath() + "/mobile/music_download.action";
		submitCheckUrl = getHost() + getPath() + "/mobile/peVideoCheck_submitCheck.action";
		// 获取可分享的视频列表
		checkPassInfoUrl = getHost() + getPath() + "/mobile/peVideoCheck_getCheckPassInfo.action";
		deleteVideoUrl = getHost() + getPath() + "/mobile/video_deleteVideo.action";
		deleteVideosUrl = getHost() + getPath() + "/mobile/video_deleteVideoByIds.action";
		checkInfoUrl = getHost() + getPath() + "/mobile/peVideoCheck_getCheckInfo.action";
		cancelCheckUrl = getHost() + getPath() + "/mobile/peVideoCheck_cancelCheckVideo.action";
		saveFileUrl = getHost() + getPath() + "/mobile/video_saveUploadFile.action";
		// Ends with "id=", so callers append the video id directly to this string.
		shareUrl = getHost() + getPath() + "/mobile/peVideoShare_index.action?id=";
		updateTransmitUrl = getHost() + getPath() + "/mobile/video_updateTransmitCount.action";
		//添加下载音乐
		musicDownloadUrlAlt = getHost() + getPath() + "/mobile/music_download.action";
        //第三方登录
		otherLoginUrl = getHost() + getPath() + "/mobile/mobileLogin_otherLogin.action";
		//拼接太极专区健康中心h5页面地址
		healthDetailUrl = getHost()+getPath()+"/taiji_health_detail.html";
		healthDetail1Url = getHost()+getPath()+"/taiji_health_detail_1.html";
		healthDetail2Url = getHost()+getPath()+"/taiji_health_detail_2.html";
		//拼接健康中心图片地址
		healthImage1Url = getHost()+getPath()+"/incoming/taiji/image/img_health1.png";
		healthImage2Url = getHost()+getPath()+"/incoming/taiji/image/img_health2.jpg";
		healthImage3Url = getHost()+getPath()+"/incoming/taiji/image/img_health3.jpg";
	}
	public String musicListUrl; // 获取音乐列表
	public String videoTypeUrl; // 获取视频类型
	public String loginUrl; // 云盘登录方法
	public String saveFileUrl;// 文件上传
	public String saveVideoUrl; // 保存微课
	public String videoInfoUrl; // 获取已上传的微课列表
	public String musicDownloadUrl; // 下载音乐url
	public String submitCheckUrl; // 提交微课审核
	public String checkPassInfoUrl; // 获取审核通过的视频列表
	public String deleteVideoUrl; // 根据视频id删除视频
	public String deleteVideosUrl; // 批量删除视频
	public String checkInfoUrl; // 获取微课审核信息
	public String cancelCheckUrl; // 取消提交微课审核
	public String shareUrl; // 视频分享
	public String updateTransmitUrl; // 修改视频的转发次数
	public String musicDownloadUrlAlt;// 下载音乐接口
	public String otherLoginUrl;//第三方登录
	//太极专区健康中心
	public String healthDetailUrl;
	public String healthDetail1Url;
	public String healthDetail2Url;
	public String healthImage1Url;
	public String healthImage2Url;
	public String healthImage3Url;
	/**
	 * 服务器主机地址
	 * 
	 */
	public String getHost() {
		// The constructor calls getHost and getPath, so overriding either in a subclass changes
		// every URL this class builds.
		return ServerConstants.HOST;
	}
	/**
	 * 服务器地址前缀
	 * 
	 */
	public String getPath() {
		return ServerConstants.PROJECT_PATH;
	}
	
	private static ServerConfig instance;
	/**
	 * The first call builds all the URLs; every later call returns that same object.
	 */
	public static ServerConfig getInstance() {
		if (instance == null) {
			instance = new ServerConfig();
		}

		return instance;
	}
}
