/*
 * String constants for the share feature: the app name, the share package and module labels, the
 * default description, the banner image URL, and notice texts that point to the QQ SDK and OpenAPI
 * documentation pages.
 */
package com.jalnorio.taiji.util;

public class ShareConstants {
    public static final String APP_NAME = "taiji";

    public static final String UMENG_SOCIAL_URL = "http://www.umeng.com/social";
    public static final String SHARE_PACKAGE = "com.umeng.share";


    public static final String QQ_SDK_NOTICE = "请移步官方网站 http://wiki.connect.qq.com/android_sdk使用说明, 查看相关说明.";
    public static final String QQ_OPENAPI_NOTICE = "请移步官方网站 http://wiki.connect.qq.com/openapi权限申请, 查看相关说明.";

    // 分享的默认描述
    public static final String SHARE_DESCRIPTION = "友盟社会化组件帮助应用快速整合分享功能";
    // banner图片
    public static final String SHARE_BANNER_URL = "http://www.umeng.com/images/pic/banner_module_social.png";
    // 友盟社会化分享模块名称
    public static final String SHARE_MODULE_NAME = "友盟社会化组件";

    /**
     * These two match the text that surrounds the URL in the two QQ notice strings above.
     */
    private static final String NOTICE_PREFIX = "请移步官方网站 ";
    private static final String NOTICE_SUFFIX = ", 查看相关说明.";

}
