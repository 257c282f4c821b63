/*
 * Static logging front over android.util.Log. A Log call happens only when enabled is true and
 * level is at least the message's priority constant; enabled is false and no method changes it.
 * error() also writes to BuglyLog every time, whatever those checks give.
 */
package com.jalnorio.common.util;

import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;

import java.util.ArrayList;
import java.util.List;

public class Logger {

    private static List<String> tags = new ArrayList<>();
    /**
     * ERROR is the highest of the five priorities checked here, so with this default every
     * method's level check passes.
     */
    private static int level = Log.ERROR;
    private static boolean enabled = false;

    static{
        tags.add("MCHttpClient");
    }
    public static void debug(String tag, String msg) {
        if (enabled && level >= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled && level >= Log.ERROR) {
            Log.e(tag, msg);
        }
        BuglyLog.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled && level >= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void verbose(String tag, String msg) {
        if (enabled && level >= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled && level >= Log.WARN) {
            Log.w(tag, msg);
        }
    }

}
