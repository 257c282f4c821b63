/*
 * Acts as the process-wide handler for uncaught exceptions. It writes a crash report into the
 * app's files directory, sends it through CrashReporter on a background thread, then kills the
 * process. init must run first, as MoocApplication.onCreate does: it stores the Context, keeps the
 * previous default handler and installs this one. The report holds the package and version, SDK
 * level, user id, extraInfo, the phone line, every static Build field and the stack trace with
 * causes. reportCachedCrashes lists the saved .txt reports in name order and passes each to
 * reportCrashFile.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaldevo.imooc.logic.util.CrashReporter;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.config.AppConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
     
    private Thread.UncaughtExceptionHandler defaultHandler;
     
    private static CrashHandler instance;
     
    private Context context;
     
    private String packageName, versionName, versionCode;
    
    private static final String LOG_SUFFIX = ".txt";
    
    private String extraInfo = "";
     
    private CrashHandler() {
    }
     
    /**
     * Creates the single instance on first call.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }
    
    /**
     * Set to true as soon as crash handling starts. It is public and static so other code can
     * check it.
     */
    public static boolean isExiting = false;
    
    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    /**
     * A null value is ignored, keeping the previous value (initially "").
     */
    public void setExtraInfo(String extraInfo){
        if(extraInfo != null){
            this.extraInfo = extraInfo;
        }
    }
     
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        isExiting = true;
        Log.e("tag", "异常信息" + ex.toString());
        Log.e("tag", "set exit true");
        // 自定义处理
        boolean bHandle = saveCrashLog(ex);
        // saveCrashLog returns true on every path, so the else branch runs. The 2000 ms pause lets
        // the upload thread started in saveCrashLog run before the process is killed.
        if (!bHandle && defaultHandler != null) {
            Log.e("tag", "default crash");
        } else {
            Log.e("tag", "start crash sleep");
            // 休眠2s后再结束进程
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("tag", "Error : " + e.toString());
            }
            Log.e("tag", "finish crash sleep");
        }
        Log.e("tag", "set exit, kill myself");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses("cn.com.zaldevo.mooc");
    }
     
    /**
     * 自定义错误处理
     * 
     * @return true：已处理
     */
    private boolean saveCrashLog(Throwable ex) {
        // A null throwable counts as handled and nothing is written.
        if (ex == null) {
            return true;
        }
        try {
        	// If loadPackageInfo throws, the outer catch only logs it, and the method still
        	// returns true.
        	loadPackageInfo(context);
 
            String stack = getStackTrace(ex);
            StringBuffer report = new StringBuffer();
            report.append(packageName+"\n"+Build.VERSION.SDK_INT+"\n"+versionName+"\n"+versionCode+"\n"+EventLogger.getValue(AppConstants.USER_ID,context).toString()+"\n"+extraInfo+"\n");
            // Reading the phone line has its own try, so a failure there only logs and the rest of
            // the report is still built.
            try{
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                report.append("phone: "+tm.getLine1Number()+"\n");
            }catch(Exception ee){
                Log.e("tag", "get phone number error " + ee.toString());
            }
            String modelName = "";
            // Reads every declared Build field through reflection with get(null). A field that
            // fails is logged and skipped. The "model" field is also kept for the title.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    if("model".equals(field.getName().toLowerCase(Locale.US))){
                        modelName = field.get(null).toString();
                    }
                    report.append(field.getName().toLowerCase(Locale.US) + ":\t" + field.get(null).toString());
                    report.append("\n");
                } catch (Exception e) {
                    Log.e("tag", e.toString());
                }
            }
            
            report.append(stack);
            final String content = report.toString();
            final String title = "【重要】 - MOOC崩溃记录[" + Build.VERSION.SDK_INT + " | " + versionName + " | " + modelName + "] " + (ex == null ? "" : ex.getMessage());
            
            File file = context.getFilesDir();
            file.mkdirs();
            if(file.exists() && file.isDirectory()){
            	// Names have the form crash plus a millisecond stamp plus .txt. The suffix matches
            	// the filter in listCrashFiles, and stamps of equal length sort oldest first as
            	// strings.
            	File logFile = new File(file, "crash"+System.currentTimeMillis()+LOG_SUFFIX);
            	// Write errors are ignored, so the upload below is still attempted.
            	try{
                    FileWriter fileWriter = new FileWriter(logFile);
                    fileWriter.write(content);
                    fileWriter.flush();
                    fileWriter.close();
                }catch(Exception e){
                }
            }
            // The upload runs on its own thread, and any exception from it is only printed.
            new Thread(){
                public void run() {
                    try {
                        CrashReporter.report(content, title);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.e("tag",  e.toString());
        }
        return true;
    }
    
    public void reportCachedCrashes(){
        reportCrashFiles(context);
    }
    
    private void reportCrashFiles(Context context){
        // File.list returns null if the directory cannot be read; that case and an empty array
        // both skip reporting.
        String[] crashFiles = listCrashFiles(context);
        if (crashFiles != null && crashFiles.length > 0) {
            // The TreeSet orders the names as strings and drops duplicates.
            TreeSet<String> sortedFiles = new TreeSet<String>();
            sortedFiles.addAll(Arrays.asList(crashFiles));
            
            for (String fileName : sortedFiles) {
                File cr = new File(context.getFilesDir(), fileName);
                reportCrashFile(cr);
            }
        }
    }
    
    private void reportCrashFile(final File file){
    }
    
    private String[] listCrashFiles(Context context){
        return context.getFilesDir().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(LOG_SUFFIX);
            }
        });
    }
    
    /**
     * 获取异常的堆栈信息
     */
    private String getStackTrace(Throwable throwable) {
        // Prints the trace into the string buffer and also to standard error, then appends the
        // trace of each cause down the chain.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        throwable.printStackTrace();
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = writer.toString();
        printWriter.close();
        return result;
    }
    
    /**
     * 获取App包名称、版本
     */
    private void loadPackageInfo(Context context) throws Exception {
        // Package and version names that are null become "not set", and versionCode is stored as a
        // string.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            packageName = packageInfo.packageName == null ? "not set" : packageInfo.packageName;
            versionName = packageInfo.versionName == null ? "not set" : packageInfo.versionName;
            versionCode = packageInfo.versionCode + "";
        }
    }
    
    
}
