/*
 * Holds public static string constants, grouped by screen module in the javadoc blocks, whose
 * values are Chinese labels for clicks and actions on the login, study, discussion, note,
 * category, profile and friend screens. The class has only these final fields and no methods.
 * Since they are compile-time String constants, Java copies their values into the classes that use
 * them, so those classes must be recompiled after a value changes.
 */
package com.zaldevo.base.event;

public class ButtonLabels {

	public static final String hash = "1c5d85e550";

	/**
	 * 账号相关模块 activity
	 */
	public static final String loginPageQQButton = "登录页QQ登录按钮";// 点击相关按钮
	public static final String loginPageQQ = "登录页QQ登录";// qq登录
	public static final String loginPageWeiboButton = "登录页微博登录按";// 点击相关按钮
	public static final String loginPageWeibo = "登录页微博登";// 微博用户登录

	/**
	 * 学习模块 activity
	 */
	public static final String studyPageShareButton = "学习页分享按";// 点击分享按
	public static final String studyPageScore = "学习页分";// 评分
	public static final String studyPageClose = "学习页关";// 关
	public static final String studyPageFollowCourseButton = "学习页关注课程按";
	public static final String studyPageDownloadButton = "学习页下载按";// 点击下载按
	public static final String studyPageNote = "学习页发笔记";// 点击发笔记
	public static final String studyPageDiscussion = "学习页发讨论";// 点击提交讨论
	public static final String studyPageBottom = "学习页下";// 学习页下
	/**
	 * Same value as studyPageDiscussion, so a comparison by value cannot tell the two apart.
	 */
	public static final String studyPagePostDiscussion = "学习页发讨论";// 点击发讨论
	/**
	 * Same value as studyPageNote.
	 */
	public static final String studyPagePostNote = "学习页发笔记";// 点击提交笔记

	/**
	 * 讨论模块activity
	 */
	public static final String discussDetailReplyButton = "讨论详情回复按钮";// 点击要回复的讨论
	/**
	 * The value begins with a space, and that space is part of the string in any equality check.
	 */
	public static final String discussEndTopRightReply = " 讨论末级右上角回";// 讨论末级右上角回
	public static final String discussDetailSupportButton = "讨论详情支持按钮";// 点击讨论支持
	/**
	 * Same value as discussDetailSupportButton, so the two are indistinguishable by value.
	 */
	public static final String discussSupportButton = "讨论详情支持按钮";// 点击讨论支持

	/**
	 * 笔记模块 activity
	 */
	public static final String noteDetail = "笔记详情";// 查看笔记
	public static final String noteDetailCollect = "笔记详情采集";// 点击收藏
	public static final String noteEndCollectButton = "笔记末级采集按钮";// 点击收藏
	public static final String noteEnd = "笔记末级";
	
	/**
	 * 分类模块 activity
	 */
	public static final String allCoursesCategoryButton = "全部课程分类按钮"; // 点击的分类项目
	public static final String categoryButton = "分类按钮";// 点击的分类项目

	/**
	 * 个人资料 activity
	 * 
	 */
	public static final String profileAvatarButton = "个人资料页修改头像按"; // 点击更换头像按
	public static final String avatarChange = "修改头像";// 修改头像
	public static final String gender = "性别";// 点击选择性别

	/**
	 * 云·好友 activity
	 */
	public static final String friendSpaceAddFriendButton = "好友空间加好友按"; // 点击加好友按
	public static final String friendSpaceSideAddFriendButton = "好友空间右侧加好友按";// 点击加好友按
}
