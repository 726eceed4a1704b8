/*
 * Stores one crash flag under a fixed key through SharePreferenceUtils, so the next launch can
 * read it; the flag reads false when it was never stored.
 */
package com.tordevio.core.crash;

import com.tordevio.core.util.SharePreferenceUtils;

public class CrashProxy {
    public static final String LAST_CRASH_KEY = "crashproxy_last_crash";

    /**
     * 标记是否有crash过,
     * @param isCrash
     */
    public static void markCrash(boolean isCrash){
        SharePreferenceUtils.put(LAST_CRASH_KEY, isCrash);
    }

    /**
     * 上次启动发生过crash吗
     * @return
     */
    public static boolean isLastCrash(){
        return (boolean) SharePreferenceUtils.get(LAST_CRASH_KEY, false);
    }
}
