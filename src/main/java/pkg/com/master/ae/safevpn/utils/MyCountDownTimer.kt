/*
 * Counts down on the main looper. start records an absolute stop time on the elapsed-realtime
 * clock and posts a first message. Each handled message calls onTick with the time left and
 * schedules the next one; once the stop time has passed it calls onFinish instead. cancel and
 * start share the timer's lock with the handler, so a cancel ends the chain before the next tick.
 */
package pkg.com.master.ae.safevpn.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock

/**
 * 倒计时器（与系统 CountDownTimer 相同的节拍），可在 start() 前用 setMillisInFuture 换时长。
 * mCancelled 在首次 start() 之前、cancel() 之后和 onFinish() 之后都为 true，调用方据此判断能否重新开始。
 */
abstract class MyCountDownTimer(private var mMillisInFuture: Long, private val mCountdownInterval: Long) {

    /**
     * The stop time is on the elapsed-realtime clock, which keeps counting through deep sleep and
     * ignores wall-clock changes.
     */
    private var mStopTimeInFuture: Long = 0

    @Volatile
    var mCancelled = true

    fun setMillisInFuture(millisInFuture: Long) {
        // Takes effect only at the next start; a running countdown keeps its stop time.
        mMillisInFuture = millisInFuture
    }

    @Synchronized
    fun cancel() {
        mCancelled = true
        mHandler.removeMessages(MSG)
    }

    @Synchronized
    fun start(): MyCountDownTimer {
        mCancelled = false
        // A zero or negative duration finishes at once, synchronously inside start.
        if (mMillisInFuture <= 0) {
            mCancelled = true
            onFinish()
            return this
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture
        // The first message is sent without delay, so the first onTick follows start almost at
        // once with about the full duration left.
        mHandler.sendMessage(mHandler.obtainMessage(MSG))
        return this
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            synchronized(this@MyCountDownTimer) {
                if (mCancelled) {
                    return
                }
                val millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime()
                if (millisLeft <= 0) {
                    mCancelled = true
                    onFinish()
                } else {
                    val lastTickStart = SystemClock.elapsedRealtime()
                    onTick(millisLeft)
                    // 扣掉 onTick 自身耗时；不足一个间隔时直接等到结束
                    val lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart
                    var delay: Long
                    if (millisLeft < mCountdownInterval) {
                        // e.g. 600 ms left and an onTick taking 10 ms: the last wait is 590 ms,
                        // which lands on the stop time.
                        delay = millisLeft - lastTickDuration
                        if (delay < 0) delay = 0
                    } else {
                        delay = mCountdownInterval - lastTickDuration
                        // e.g. a 1000 ms interval and an onTick taking 2500 ms: -1500 rises to
                        // 500, so missed ticks are skipped rather than queued.
                        while (delay < 0) delay += mCountdownInterval
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay)
                }
            }
        }
    }

    companion object {
        private const val MSG = 1
    }
}
