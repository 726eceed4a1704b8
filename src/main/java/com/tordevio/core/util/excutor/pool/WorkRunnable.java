/*
 * getTag is only a label in logs; nothing here requires it to be unique.
 */
package com.tordevio.core.util.excutor.pool;

/**
 * A task ExecutorCenter times: slow runs are logged under getTag() unless isKeep() says the task
 * is meant to run long.
 */
public interface WorkRunnable extends Runnable {
    boolean isKeep();

    String getTag();
}
