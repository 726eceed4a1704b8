/*
 * Builds two kinds of thread pool: a scheduled pool wrapped as a ScheduledExecutor that logs task
 * failures, and one lazily created bounded pool shared through getMultiThreadExecutor. Thread
 * names come from a numbered prefix so pools and their threads can be told apart.
 */
package com.tordevio.core.util.excutor.pool;

import com.tordevio.core.log.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Pools {

    public static Executor multiThreadExecutor;


    public static ScheduledExecutor newScheduledThreadPoolExecutor(final String poolName, int corePoolSize) {
        // The override only adds logging of a task's Throwable after it runs. Tasks arrive wrapped
        // in futures, so a task's own exception is read from its finished future.
        return new ScheduledExecutorAdapter(new ScheduledThreadPoolExecutor(corePoolSize,
                new DefaultThreadFactory(poolName)){
            @Override
            public void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                // Only a done, not cancelled future is read, so get returns at once instead of
                // blocking the worker. A cancelled future would throw CancellationException, which
                // is not caught here.
                if (t == null && r instanceof Future && ((Future<?>) r).isDone() && !((Future<?>) r).isCancelled()) {
                    try {
                        ((Future<?>) r).get();
                    } catch (ExecutionException e) {
                        t = e.getCause();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (t != null) {
                    LogUtils.e("Executor Throwable = >" + t);
                }
            }
        });


    }

    public static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Static, so one counter is shared by every factory. The first pool named "self-executor"
         * gets threads "self-executor1-thread-1", "self-executor1-thread-2", and the next factory
         * created uses 2.
         */
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;

        public DefaultThreadFactory(final String prefix) {
            namePrefix = prefix + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, namePrefix + threadNumber.getAndIncrement());
        }
    }

    public static final int KEEP_ALIVE = 10;
    public static final int CORE_POOL_SIZE;
    public static final int MAXIMUM_POOL_SIZE;

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    static {
        CORE_POOL_SIZE = CPU_COUNT + 1;
        MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    }

    /**
     * synchronized so two first callers cannot each build a pool. With 4 CPUs the pool keeps 5
     * core threads and queues up to 128 tasks, then adds up to 4 more threads that end after 10
     * idle seconds. Once all 9 threads are busy and the queue is full, DiscardOldestPolicy
     * silently drops the oldest queued task to admit the new one.
     */
    public static synchronized Executor getMultiThreadExecutor() {
        if (multiThreadExecutor == null) {

            BlockingQueue<Runnable> PoolWorkQueue =
                    new LinkedBlockingQueue<>(128);

            ThreadFactory PoolThreadFactory = new ThreadFactory() {
                public final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "PingTask #" + mCount.getAndIncrement());
                }
            };

            multiThreadExecutor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE,
                    TimeUnit.SECONDS,
                    PoolWorkQueue, PoolThreadFactory,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return multiThreadExecutor;
    }
}
