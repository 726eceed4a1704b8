/*
 * Subclasses build a command line and call run, which starts it with ProcessBuilder, merging
 * stderr into stdout. The output stream goes to a daemon watcher thread, which logs every line and
 * waits for the exit code once the stream ends. destroy sets destroyed before killing, so the
 * watcher stays silent about exits that destroy itself caused. isAlive and destroy read the latest
 * process through the volatile field.
 */
package com.dralarex.shadowsocks.process;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.operator.SsCallback;
import com.tordevio.core.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * One native executable from Constants.Path.EXE, run in Constants.Path.BASE (where ss-local and
 * ss-tunnel find protect_path). Its output goes to the log; an exit before destroy() is told to
 * the callback.
 */
abstract class NativeProcess {
    private final String name;
    private volatile Process process;
    private volatile boolean destroyed;

    NativeProcess(String name) {
        this.name = name;
    }

    /**
     * The executable's file, or null when it is not there.
     */
    static File executable(String fileName) {
        File file = new File(Constants.Path.EXE, fileName);
        // canExecute is false both for a missing file and for one without execute permission;
        // either way callers get null and skip the process.
        if (!file.canExecute()) {
            LogUtils.e("native executable missing: " + file);
            return null;
        }
        return file;
    }

    void run(String cmd, final SsCallback callback) {
        LogUtils.i(name, "start " + cmd);
        try {
            // The command is split on single spaces, so no path or argument in it may contain a
            // space.
            process = new ProcessBuilder(Arrays.asList(cmd.split(" ")))
                    .directory(new File(Constants.Path.BASE))
                    .redirectErrorStream(true)
                    .start();
        } catch (IOException e) {
            LogUtils.e(name + " start failed " + e);
            callback.changeProcess("error: " + name + " start failed " + e.getMessage());
            return;
        }
        // started pins this run's process, so the watcher keeps reading it even if a later run
        // replaces process.
        final Process started = process;
        Thread watcher = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    LogUtils.d(name, line);
                }
                int code = started.waitFor();
                // For example, ss-local exiting with code 1 reports "ss-local exited with 1"; the
                // same exit after destroy() is not told.
                if (!destroyed) {
                    callback.changeProcess(name + " exited with " + code);
                }
            } catch (IOException | InterruptedException ignore) {
            }
        }, name);
        // Daemon, so a watcher blocked on readLine does not keep the JVM alive.
        watcher.setDaemon(true);
        watcher.start();
    }

    public boolean isAlive() {
        Process p = process;
        return p != null && p.isAlive();
    }

    public void destroy() {
        destroyed = true;
        Process p = process;
        if (p != null) {
            p.destroy();
            try {
                // waitFor makes destroy return only once the process has exited, so its ports and
                // socket files are free before a restart.
                p.waitFor();
            } catch (InterruptedException ignore) {
            }
            LogUtils.i(name, "destroyed");
        }
    }
}
