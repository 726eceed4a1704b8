/*
 * Default ISocketListener that only logs each callback under the tag passed to its constructor.
 * Subclasses override the callbacks they need to act on.
 */
package com.tordevio.core.net.socket;

import com.tordevio.core.log.LogUtils;

public abstract class AbsSocketListener implements ISocketListener {

    public String tag = "AbsSocketListener";

    public AbsSocketListener(String tag) {
        this.tag = tag;
    }

    @Override
    public void recv(byte[] buffer, int offset, int szie) {
        LogUtils.i(tag, "recv data length = " + buffer.toString() + " offset => " + offset + " | szie = " + szie);
    }


    @Override
    public void writeSuccess(byte[] buff) {
        LogUtils.d(tag, "writeSuccess = " + buff.toString());
    }


    @Override
    public void connSuccess() {
        LogUtils.i(tag, "connSuccess = ");
    }

    @Override
    public void connFaild(Throwable tr) {
        // An InterruptedException is logged at debug level without the throwable; any other
        // failure is logged at warn level with it.
        if (tr instanceof InterruptedException) {
            LogUtils.d(tag, "InterruptedException ");
        } else {
            LogUtils.w(tag, "connFaild = " + tr);
        }
    }

    @Override
    public void connClose() {
        LogUtils.d(tag, "connClose = ");
    }
}
