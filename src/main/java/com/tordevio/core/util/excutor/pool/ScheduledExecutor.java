/*
 * submit returns a raw Future for cancelling or waiting on the delayed task; execute gives no
 * handle.
 */
package com.tordevio.core.util.excutor.pool;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * An Executor that can also run a task after a delay in milliseconds.
 */
public interface ScheduledExecutor extends Executor {
    void execute(Runnable r, long delayMs);

    Future submit(Runnable r, long delayMs);
}
