package com.zenredex.apex.ok.google.adlibrary.async;

/**
 * Runs a task once and lets other threads wait until it has finished.
 */
public class SyncPost {
    public Runnable runnable;
    /** set once the runnable has finished */
    public boolean end = false;

    /**
     * @param runnable task to run
     */
    public SyncPost(Runnable runnable) {
        this.runnable = runnable;
    }


    /**
     * Runs the task and wakes up all waiting threads.
     */
    public void run() {
        synchronized (this) {
            try {
                runnable.run();
            } finally {
                // Set inside the same lock before notifyAll, also when the task throws, so later
                // waiters see true and skip wait().
                end = true;
                try {
                    notifyAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocks until the task has been run, or until the waiting thread is interrupted.
     */
    public void waitRun() {
        if (!end) {
            synchronized (this) {
                // Checked again under the lock: if run() finished after the first check, waiting
                // here would block with no notify left to wake it.
                while (!end) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // The interrupt status is kept for the caller.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }
}
