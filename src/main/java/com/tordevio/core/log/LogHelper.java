/*
 * LogUtils feeds every line through append; both methods lock the class, so lines from different
 * threads do not interleave mid-line.
 */
package com.tordevio.core.log;

import android.text.TextUtils;

import com.tordevio.core.util.FileUtils;

/**
 * Keeps the log lines written since the last flush; flushToDisk appends them to
 * XlogProxy.sLogDir + XlogProxy.sLogPath + "/core-log.txt" (kept in memory while no dir is set).
 */
public class LogHelper {
    private static final StringBuilder sBuffer = new StringBuilder();

    static synchronized void append(String line) {
        sBuffer.append(line).append('\n');
    }

    public static synchronized void flushToDisk() {
        if (TextUtils.isEmpty(XlogProxy.sLogDir) || sBuffer.length() == 0) {
            return;
        }
        if (FileUtils.writeStringToFile(sBuffer.toString(), XlogProxy.sLogDir + XlogProxy.sLogPath + "/core-log.txt", true)) {
            // Cleared only after a successful write, so a failed write is retried with the same
            // lines at the next flush.
            sBuffer.setLength(0);
        }
    }
}
