/*
 * Formats epoch milliseconds in the device time zone; an invalid pattern throws
 * IllegalArgumentException.
 */
package com.tordevio.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String getTimeStr(long timeMs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(timeMs));
    }
}
