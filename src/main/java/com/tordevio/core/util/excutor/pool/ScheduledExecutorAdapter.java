/*
 * Adapts a ScheduledExecutorService to ScheduledExecutor, turning millisecond delays into schedule
 * calls.
 */
package com.tordevio.core.util.excutor.pool;

import androidx.annotation.NonNull;

import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledExecutorAdapter implements ScheduledExecutor{

    public ScheduledExecutorService mExecutor;

    public ScheduledExecutorAdapter(ScheduledExecutorService executor) {
        // Fails at construction rather than on the first scheduled task.
        Objects.requireNonNull(executor, "ScheduledThreadPoolExecutor may not be null");
        mExecutor = executor;
    }

    @Override
    public void execute(Runnable r, long delayMs) {
        // The returned future is dropped, so a caller cannot cancel this task or read its outcome;
        // submit keeps the future.
        mExecutor.schedule(r, delayMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void execute(@NonNull Runnable command) {
        mExecutor.execute(command);
    }

    @Override
    public Future submit(Runnable r, long delayMs) {
        return mExecutor.schedule(r, delayMs, TimeUnit.MILLISECONDS);
    }
}
