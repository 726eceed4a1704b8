/*
 * context stays null and appId stays empty until assigned; SharePreferenceUtils' context-free
 * calls read context through getContext.
 */
package com.tordevio.core;

import android.content.Context;

/**
 * Host data of the core library: the host sets the application context and its app id once at
 * start.
 */
public class FobApp {
    public static Context context;
    public static String appId = "";

    public static Context getContext() {
        return context;
    }
}
