package com.zenredex.apex.ok.google.adlibrary.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Thread that runs queued tasks one after another.
 */

public class TaskQueue extends Thread {
    public BlockingQueue<Object> mQueue = new LinkedBlockingQueue();

    public TaskQueue() {

    }

    /**
     * @param name thread name
     */
    public TaskQueue(String name) {
        this();
        setName(name);
    }

    /**
     * Queues a non-Runnable element, which ends the run loop.
     */
    public void stopTaskQueue() {
        // Tasks queued before this marker still run in FIFO order; those queued after it never
        // run.
        mQueue.add(new Object());
    }

    /**
     * @param r task to run on this thread
     */
    public void scheduleTask(Runnable r) {
        mQueue.add(r);
    }

    @Override
    public void run() {
        // An interrupt during take() is swallowed and the loop goes on; only a non-Runnable
        // element ends this thread.
        for (;;) {
            try {
                Object obj = mQueue.take();
                if (obj instanceof Runnable) {
                    ((Runnable) obj).run();
                } else {
                    break;
                }
            } catch (InterruptedException e) {
            } catch (RuntimeException e) {
                // A task that throws ends only itself; the tasks queued after it still run.
                e.printStackTrace();
            }
        }
    }
}
