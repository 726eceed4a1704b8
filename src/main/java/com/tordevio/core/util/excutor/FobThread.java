/*
 * Static helpers that send a task either to the main looper's thread or to the shared
 * ExecutorCenter pool, and silently ignore null tasks.
 */
package com.tordevio.core.util.excutor;

import android.os.Handler;
import android.os.Looper;

import com.tordevio.core.util.excutor.pool.WorkRunnable;

public class FobThread {

    public static Handler mMainHandler = new Handler(Looper.getMainLooper());
    public static int count = 0;

    public static void postMain(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // On the main thread the task runs at once and synchronously, instead of being queued
        // behind pending messages.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public static void postMainDelay(Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }

        // Always queued, even when called from the main thread.
        mMainHandler.postDelayed(runnable, delay);
    }

    public static void postChild(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        ExecutorCenter.getInstance().post(runnable);
    }

    public static void postChildDelay(Runnable runnable, long delay) {
        if (runnable == null) {
            return;
        }

        ExecutorCenter.getInstance().postDelay(runnable, delay);
    }

    /**
     * This overload is chosen only when the static type is WorkRunnable, so the task gets
     * ExecutorCenter's slow-run logging.
     */
    public static void postChild(WorkRunnable runnable) {
        if (runnable == null) {
            return;
        }

        ExecutorCenter.getInstance().post(runnable);
    }

    public static void postChildDelay(WorkRunnable runnable, long delay) {
        if (runnable == null) {
            return;
        }

        ExecutorCenter.getInstance().postDelay(runnable, delay);
    }
}
