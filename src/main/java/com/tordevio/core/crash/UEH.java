/*
 * Installs a process-wide uncaught-exception handler. On a crash it sets CrashProxy's flag, logs
 * the running process names, the resumed activity and the throwable, flushes LogHelper to disk,
 * then passes the crash to the handler that was default before init. init needs to run once,
 * early, for crashes to be recorded.
 */
package com.tordevio.core.crash;

import android.app.Activity;
import android.app.ActivityManager;

import com.tordevio.core.FobApp;
import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.log.LogHelper;
import com.tordevio.core.log.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class UEH {

    public static void init(){
        Thread.setDefaultUncaughtExceptionHandler(new MyUEH());
    }

    public static class MyUEH implements Thread.UncaughtExceptionHandler{

        public final String TAG = "MyUEH";
        public Thread.UncaughtExceptionHandler mHandler;

        /**
         * Runs before init replaces the default, so mHandler captures the previous handler,
         * through which the usual crash handling still happens.
         */
        public MyUEH(){
            mHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // The flag is set first so it is stored even if the logging below throws.
            CrashProxy.markCrash(true);
            if (throwable != null) {
                dumpCurrentProcess();

                StringWriter stringWriter = new StringWriter();
                PrintWriter writer = new PrintWriter(stringWriter);
                throwable.printStackTrace(writer);
                LogUtils.uncaughtException(throwable);
            }

            // Flushed before delegating, because the previous handler may end the process and lose
            // buffered logs.
            LogHelper.flushToDisk();

            mHandler.uncaughtException(thread, throwable);
        }

        /**
         * Only logs. The activity name comes from ActivityStack's resumed top, so it is absent if
         * nothing was resumed.
         */
        public final void dumpCurrentProcess() {
            ActivityManager manager = (ActivityManager) FobApp.getContext().getSystemService(FobApp.getContext().ACTIVITY_SERVICE);
            if(manager != null){
                List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
                if(processInfoList != null && !processInfoList.isEmpty()){
                    for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                        LogUtils.i(TAG, processInfo.processName);
                    }
                }
            }

            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity != null) {
                LogUtils.e("Exception occur currentActivity is == " + activity.getClass().getSimpleName());
            }
        }
    }
}
