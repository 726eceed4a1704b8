/*
 * Each level method ends in print, which writes to logcat and hands a timestamped copy to
 * LogHelper's buffer; nothing reaches disk until LogHelper.flushToDisk runs.
 */
package com.tordevio.core.log;

import android.util.Log;

import java.util.Locale;

/**
 * Logcat logging under a default or given tag; every line is also kept for LogHelper.flushToDisk.
 */
public class LogUtils {
    public static final String TAG = "FobLog";

    public static void i(String msg) {
        i(TAG, msg);
    }

    /**
     * The tag may be a String, or any object, whose class name is used.
     */
    public static void i(Object tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void w(String tag, String format, Object... args) {
        // Locale.ENGLISH keeps formatted digits ASCII on any device; a bad format throws before
        // anything is logged.
        print(Log.WARN, tag, String.format(Locale.ENGLISH, format, args));
    }

    public static void e(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void uncaughtException(Throwable throwable) {
        print(Log.ERROR, TAG, "uncaughtException " + Log.getStackTraceString(throwable));
    }

    private static void print(int priority, Object tag, String msg) {
        // A String is the tag itself, null becomes FobLog, and anything else gives its simple
        // class name, so passing an activity instance logs under that activity's class name.
        String tagName = tag instanceof String ? (String) tag : tag == null ? TAG : tag.getClass().getSimpleName();
        Log.println(priority, tagName, String.valueOf(msg));
        // Buffered lines look like "<millis> FobLog: started".
        LogHelper.append(System.currentTimeMillis() + " " + tagName + ": " + msg);
    }
}
