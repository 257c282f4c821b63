/*
 * Registers QQ, QZone and two WeChat share handlers with app credentials, fills one share-content
 * object per platform from a single set of text, link and image, checks whether a package is
 * installed, and passes pause and resume events to an analytics library. configurePlatforms and
 * shareToPlatforms both work on the single static socialService, so what each call sets stays on
 * that shared instance. The other helpers are independent static calls.
 */
package com.jalnorio.taiji.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.jalnorio.taiji.R;

public class ActivityTracker {
	public static final String weixinAppId = "YOUR_WEIXIN_APP_ID";
	public static final String weixinAppSecret = "YOUR_WEIXIN_APP_SECRET";
	public static final String saveImageKey = "save_image";
	public static final String qqAppId = "YOUR_QQ_APP_ID";
	public static final String qqAppKey = "YOUR_QQ_APP_KEY";
	public static final String appSlogan = "权威教学，健康生活";
	public static final String shareText = "我的太极拳学习历程在此得到了见证，赶快跟朋友一起来参与吧！";
	/**
	 * Built once when the class loads, under the key "com.umeng.share". Every caller shares this
	 * instance.
	 */
	public static final UMSocialService socialService = com.umeng.socialize.controller.a_2
			.a("com.umeng.share");

	// 配置分享平台
	public static void configurePlatforms(Activity mAct) {
		// 设置SSO handler
		socialService.c().a(new com.umeng.socialize.sso.d());

		// 用QQ的appId和appKey添加平台
		new com.umeng.socialize.sso.e(mAct, qqAppId, qqAppKey).i();

		// 添加QQ、QZone平台
		com.umeng.socialize.sso.b_2 qzoneSsoHandler = new com.umeng.socialize.sso.b_2(mAct, qqAppId, qqAppKey);
		socialService.c().a(qzoneSsoHandler);
		qzoneSsoHandler.i();

		// 添加微信图文
		com.umeng.socialize.weixin.a.a_2 uMWXHandler = new com.umeng.socialize.weixin.a.a_2(mAct, weixinAppId,
				weixinAppSecret);
		// Both WeChat handlers get the same id and secret. The second differs only by its extra
		// d(true) call.
		uMWXHandler.a(false);
		uMWXHandler.i();

		// 添加微信朋友圈
		com.umeng.socialize.weixin.a.a_2 circleWXHandler = new com.umeng.socialize.weixin.a.a_2(mAct, weixinAppId,
				weixinAppSecret);
		circleWXHandler.a(false);
		circleWXHandler.d(true);
		circleWXHandler.i();

		// Six platform constants are passed in this order. SINA and TENCENT get no handler in this
		// method.
		socialService.c().a(com.umeng.socialize.bean.h.WEIXIN, com.umeng.socialize.bean.h.WEIXIN_CIRCLE,
				com.umeng.socialize.bean.h.QQ, com.umeng.socialize.bean.h.QZONE,
				com.umeng.socialize.bean.h.SINA, com.umeng.socialize.bean.h.TENCENT);
	}

	// 分享到各平台
	public static void shareToPlatforms(Context mContext, String text,
			String outer_url, String mContent, String pic, int icon_id,
			String resource_locator) {
		// 设置分享图片，参数2为本地图片的资源引用
		UMImage urlImage = new UMImage(mContext.getApplicationContext(),
				R.drawable.icon);
		// The image is chosen by later checks overriding earlier ones: R.drawable.icon, then
		// icon_id if nonzero, then resource_locator if neither null nor empty. For example,
		// icon_id=5 with resource_locator="x" ends with the locator image. Only that last case
		// uses mContext rather than the application context.
		if (icon_id != 0) {
			urlImage = new UMImage(mContext.getApplicationContext(), icon_id);
		}
		if (!TextUtils.isEmpty(resource_locator)) {
			urlImage = new UMImage(mContext, resource_locator);
		}
		
		// 微信图文分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.d(text);
		// 设置分享内容跳转URL
		weixinContent.a(outer_url);
		// 设置分享微信好友时所显示的内容
		weixinContent.b(mContent);
		// 设置分享图片
		weixinContent.a(urlImage);
		// Each content object is passed to socialService right after it is filled. All six share
		// the same urlImage instance.
		socialService.a(weixinContent);
		// 设置分享到朋友圈中的内容
		CircleShareContent circleMedia = new CircleShareContent();
		// Moments gets the same four values as the WeChat friend content.
		circleMedia.d(text);
		circleMedia.a(outer_url);
		circleMedia.a(urlImage);
		circleMedia.b(mContent);
		socialService.a(circleMedia);

		QQShareContent qqShareContent = new QQShareContent();
		// 设置分享文字
		qqShareContent.d(text);
		// 设置分享内容跳转URL
		qqShareContent.a(outer_url);
		// 设置分享图片
		qqShareContent.a(urlImage);
		qqShareContent.b(mContent);
		socialService.a(qqShareContent);

		// QZone takes the same fields as QQ, set in a different order.
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享文字
		qzone.d(text);
		qzone.b(mContent);
		// 设置点击消息的跳转URL
		qzone.a(outer_url);
		// 设置分享内容的图片
		qzone.a(urlImage);
		socialService.a(qzone);

		// Sina and Tencent Weibo join text and mContent with three spaces, e.g. "a" and "b"
		// give "a   b". Only these two also receive pic.
		SinaShareContent sinaContent = new SinaShareContent();
		// 设置分享内容
		sinaContent.d(text + "   " + mContent);
		// 设置分享内容跳转URL
		sinaContent.a(outer_url);
		// mContent is also set separately, so it appears both inside the joined text and on its
		// own.
		sinaContent.b(mContent);
		sinaContent.c(pic);
		// 设置分享图片
		sinaContent.a(urlImage);
		socialService.a(sinaContent);

		TencentWbShareContent tWeibo = new TencentWbShareContent();
		tWeibo.d(text + "   " + mContent);
		tWeibo.a(outer_url);
		tWeibo.b(mContent);
		tWeibo.c(pic);
		// 设置分享图片
		tWeibo.a(urlImage);
		socialService.a(tWeibo);
	}

	/**
	 * Returns 1 if getPackageInfo finds a package with the name in uri, otherwise 0. Any
	 * exception, including an unknown package or a null context, gives 0.
	 */
	public static int isAppInstalled(Context context, String uri) {
		int bRet = 0;
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(uri, 0);
			bRet = 1;
		} catch (Exception e) {
		}
		return bRet;
	}

	// 友盟统计相应的返回函数
	public static void onPause(Context context) {
		com.umeng.a.c.a(context);
	}

	public static void onResume(Context context) {
		com.umeng.a.c.b(context);
	}
}
