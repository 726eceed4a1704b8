/*
 * Tallies one round of probes over mSize URLs, updated from callback threads through the
 * synchronized success and fail. A round ends once successes plus failures equal mSize. It counts
 * as successful if any probe succeeded: with 3 URLs, fail, success, fail leaves mIsSuccess true.
 */
package com.dralarex.shadowsocks.netlive;

import com.tordevio.core.log.LogUtils;

import java.util.Locale;

public class LiveResult {
    public int mFailTimes;
    public int mSuccessTimes;

    /**
     * Set by FobLive when it launches the direct fallback probe, and cleared by reset each round.
     */
    public boolean mStart;

    public boolean mIsSuccess;
    public boolean mIsSock;

    private int mSize;
    private String mTag = "LiveResult";

    public LiveResult(String tag, int size, boolean isSock) {
        this.mTag = tag;
        this.mSize = size;
        this.mIsSock = isSock;
    }

    public void reset() {
        mIsSuccess = false;
        mFailTimes = 0;
        mSuccessTimes = 0;

        mStart = false;
    }

    public synchronized void success() {
        mIsSuccess = true;
        mSuccessTimes++;

        LogUtils.i(String.format("tag : %s , check live success", mTag));
    }

    public synchronized void fail() {
        mFailTimes++;

        if (mFailTimes == mSize) {
            mIsSuccess = false;
        }

        LogUtils.i(String.format(Locale.US, "tag : %s , check live fail , times = %d , size = %d", mTag, mFailTimes, mSize));
    }

    public void start() {
        mStart = true;
    }

    public boolean isEnd() {
        return mFailTimes + mSuccessTimes == mSize;
    }
}
