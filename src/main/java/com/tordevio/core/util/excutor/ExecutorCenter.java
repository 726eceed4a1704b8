/*
 * Routes background work to one scheduled pool held in a static field, which is created when the
 * singleton is first built. Plain Runnables go to the pool unchanged. WorkRunnable tasks are
 * wrapped by getRealRun so their run time is measured and slow runs are logged. Every post method
 * first calls checkNull, which logs and drops a null task.
 */
package com.tordevio.core.util.excutor;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.excutor.pool.Pools;
import com.tordevio.core.util.excutor.pool.ScheduledExecutor;
import com.tordevio.core.util.excutor.pool.WorkRunnable;

import java.util.concurrent.Future;

/**
 * single shared executor; WorkRunnable tasks are wrapped to log slow runs
 */
public class ExecutorCenter {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    public static final String TAG = "ExecutorCenter";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile ExecutorCenter msInstance = null;

    public static ScheduledExecutor mExecutor;

    public static final int RUN_TIME_NORMAL = 2 * 1000;
    public static final int RUN_TIME_MAX = 10 * 1000;

    /**
     * Each call replaces the static mExecutor, so building a second instance swaps the pool that
     * every caller uses.
     */
    public ExecutorCenter() {
        int poolSize = CPU_COUNT + 1;
        LogUtils.i(TAG, "CPU_COUNT = " + poolSize);
        mExecutor = Pools.newScheduledThreadPoolExecutor("self-executor", poolSize);
    }

    public static ExecutorCenter getInstance() {
        if (msInstance == null) {
            synchronized (ExecutorCenter.class) {
                if (msInstance == null) {
                    msInstance = new ExecutorCenter();
                }
            }
        }
        return msInstance;
    }

    /**
     * 提供公共的线程池，tag 暂未使用
     */
    public ScheduledExecutor getExecutor(String tag) {
        return mExecutor;
    }

    public void post(Runnable runnable) {
        if (checkNull(runnable)) return;
        mExecutor.execute(runnable);
    }

    public void postDelay(Runnable runnable, long time) {
        if (checkNull(runnable)) return;
        mExecutor.execute(runnable, time);
    }

    /**
     * Overloads are picked by static type at compile time, so a WorkRunnable held in a Runnable
     * variable takes the unwrapped path and is not timed.
     */
    public void post(WorkRunnable runnable) {
        if (checkNull(runnable)) return;
        mExecutor.execute(getRealRun(runnable));
    }

    public void postDelay(WorkRunnable runnable, long time) {
        if (checkNull(runnable)) return;
        mExecutor.execute(getRealRun(runnable), time);
    }

    public Future submitDelay(WorkRunnable runnable, long time) {
        if (checkNull(runnable)) return null;
        return mExecutor.submit(getRealRun(runnable), time);
    }

    /**
     * Tasks with isKeep set are not timed. If run throws, the lambda exits before measuring and
     * nothing is logged. For example, 3500 ms passes only the 2000 ms check and logs the short
     * warning, 12000 ms logs the prefixed one, and exactly 2000 ms logs nothing.
     */
    public final Runnable getRealRun(final WorkRunnable runnable) {
        return () -> {
            long start = System.currentTimeMillis();

            runnable.run();

            if (!runnable.isKeep()) {
                long now = System.currentTimeMillis();
                long useTime = now - start;
                if (useTime > RUN_TIME_MAX) {
                    LogUtils.w(TAG, "[ExecutorCenter] 耗时：run = %s, useTime = %d",
                            runnable.getTag(), useTime);
                } else if (useTime > RUN_TIME_NORMAL) {
                    LogUtils.w(TAG, "耗时：run = %s, useTime = %d", runnable.getTag(), useTime);
                }
            }
        };
    }

    public final boolean checkNull(Runnable runnable) {
        if (runnable == null) {
            LogUtils.w(TAG, "runnable null!!!!");
            return true;
        }
        return false;
    }
}
