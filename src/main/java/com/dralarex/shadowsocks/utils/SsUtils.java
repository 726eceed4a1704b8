/*
 * True on API level 21 (Lollipop) and later.
 */
package com.dralarex.shadowsocks.utils;

import android.os.Build;

public class SsUtils {
    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
