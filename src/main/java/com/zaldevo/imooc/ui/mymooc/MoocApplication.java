/*
 * Application subclass that, at startup, keeps itself as a static context, installs CrashHandler
 * as the default uncaught-exception handler and initializes MoocContentProvider.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.app.Application;
import android.content.Context;

import com.zaldevo.imooc.logic.db.MoocContentProvider;

public class MoocApplication extends Application {

    private static Context appContext;
    private static String cachedPackageName;
    private CrashHandler crashHandler;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;

        // 捕获异常提交日志
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // 初始化 DB
        MoocContentProvider.init();
    }

    /**
     * Caches the package name on first call. appContext is null until onCreate runs, so calling
     * this earlier throws.
     */
    public static String getAppPackageName() {
        if (cachedPackageName == null) {
            cachedPackageName = appContext.getPackageName();
        }
        return cachedPackageName;
    }

}
