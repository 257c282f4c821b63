/*
 * Writes the app-wide server settings into AppConstants, builds every endpoint URL into
 * UrlRegistry, and tells LoginRouter which screen to open for the main and login routes. init must
 * run before other code reads these static values. setupConfig sets the base values before
 * setupApiUrls concatenates them into URLs.
 */
package com.jalnorio.taiji.ui.index;

import android.content.Context;
import android.content.Intent;

import com.jalnorio.taiji.ui.login.NewLoginActivity;
import com.zaldevo.imooc.logic.login.LoginRouter;
import com.zaldevo.imooc.logic.util.AppConstants;
import com.zaldevo.imooc.logic.util.UrlRegistry;

/**
 * 太极线上项目的全局初始化
 */
public class AppInitializer {
    /**
     * Filled in by setupConfig and empty until init has run.
     */
    public static String defaultNickname = "";
    
    public static void init(Context context){
    	setupConfig(context);
    	
    	// toMain opens TaijiMainActivity and toLogin opens NewLoginActivity, each started from the
    	// Context that the router passes in, not the one given to init.
    	LoginRouter.getInstance().setListener(new LoginRouter.LoginRouterListener() {
            
            @Override
            public void toMain(Context context) {
                Intent intent = new Intent(context, TaijiMainActivity.class);              
                context.startActivity(intent);
            }
            
            @Override
            public void toLogin(Context context) {
                Intent intent = new Intent(context, NewLoginActivity.class);
                context.startActivity(intent);
            }
        });
    }

	private static void setupConfig(Context context) {
		//AppConstants配置
		AppConstants.baseUrl="https://elearning.example";
		AppConstants.contextPath="/learnspace";
		AppConstants.siteCode="taiji";
		AppConstants.debugMode = false;
		AppConstants.defaultCode="111111";

       defaultNickname="测试自动昵称";

       AppConstants.appCode = "As222";
		
		//自动	更新 配置
        AppConstants.versionUrl=AppConstants.baseUrl+AppConstants.contextPath+"/mobile/peVersion_getVersion.action";
        AppConstants.reportEmails = new String[]{"dev1@mail.example","dev2@mail.example"};
        AppConstants.appStoreEnabled = false;
        
        // versionUrl above and every endpoint set there are concatenated from baseUrl and
        // contextPath when the line runs, so both must be assigned first, and a later change to
        // either does not update the stored strings.
        setupApiUrls(context);
		
	}
	
	/*
     * 设置api的url
     */
    private static void setupApiUrls(Context context) {
    	// Called before any field is assigned through getInstance. Each field below is baseUrl
    	// plus contextPath plus a fixed path.
    	UrlRegistry.init();
        
        //自定义课程
        UrlRegistry.getInstance().directoriesUrl = AppConstants.baseUrl+AppConstants.contextPath+"/open/u/resource/getDirectories.json";
        
        //注册
        UrlRegistry.getInstance().registerUrl = AppConstants.baseUrl+AppConstants.contextPath+"/mobile/mobileRegister_register.action";
        //登录
        UrlRegistry.getInstance().loginUrl = AppConstants.baseUrl+AppConstants.contextPath+"/mobile/mobileLogin_mobileLogin.action";
        UrlRegistry.getInstance().loginUrl = AppConstants.baseUrl+AppConstants.contextPath+"/mobile/mobileLogin_mobileLogin.action";
        UrlRegistry.getInstance().loginCloseUrl = AppConstants.baseUrl+AppConstants.contextPath+"/sso/login_close.action";
        UrlRegistry.getInstance().loginQuitUrl = AppConstants.baseUrl+AppConstants.contextPath+"/sso/login_quit.action";
        //选课列表
        UrlRegistry.getInstance().queryCoursesUrl = AppConstants.baseUrl+AppConstants.contextPath+"/login/kfkc/openCourse_queryCourses.action";
        // Differs from queryCoursesUrl only in the path segment, first instead of login.
        // openCourseDetailUrl below mirrors courseDetailUrl in the same way.
        UrlRegistry.getInstance().queryOpenCoursesUrl = AppConstants.baseUrl+AppConstants.contextPath+"/first/kfkc/openCourse_queryCourses.action";
        //开放课程选课
        UrlRegistry.getInstance().saveElectiveUrl = AppConstants.baseUrl+AppConstants.contextPath+"/login/kfkc/openCourse_saveStuElective.action";
        //选课详情
        UrlRegistry.getInstance().courseDetailUrl = AppConstants.baseUrl+AppConstants.contextPath+"/login/kfkc/openCourse_queryCourseDetail.action";
        UrlRegistry.getInstance().openCourseDetailUrl = AppConstants.baseUrl+AppConstants.contextPath+"/first/kfkc/openCourse_queryCourseDetail.action";
        //引导个人信息api
        UrlRegistry.getInstance().queryUserInfoUrl = AppConstants.baseUrl+AppConstants.contextPath+"/login/kfkc/userInfo_queryUserInfo.action";
        UrlRegistry.getInstance().saveUserBasicInfoUrl = AppConstants.baseUrl+AppConstants.contextPath+"/login/kfkc/userInfo_saveUserBasicInfo.action";
        UrlRegistry.getInstance().saveUserPhotoUrl = AppConstants.baseUrl+AppConstants.contextPath+"/login/kfkc/userInfo_saveUserPhoto.action";
        
    }
}
