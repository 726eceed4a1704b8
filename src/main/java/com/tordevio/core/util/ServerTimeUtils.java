/*
 * Both methods read the same clock, so changing the device time moves both.
 */
package com.tordevio.core.util;

/**
 * Times in milliseconds. No server offset is known to this library, so the server time is the
 * device clock.
 */
public class ServerTimeUtils {
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getServerTime() {
        return getCurrentTime();
    }
}
