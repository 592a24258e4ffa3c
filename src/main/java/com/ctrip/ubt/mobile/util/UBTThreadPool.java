/*
 * Puts two daemon-thread executors behind one execute call, where the flag chooses between a fixed
 * pool of three for short tasks and a cached pool for long loops.
 */
package com.ctrip.ubt.mobile.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK threads: short tasks share a small pool, long-running loops (senders, the save task) each
 * get a thread of their own.
 */
public class UBTThreadPool {
    /**
     * Has three threads; further short tasks wait in the pool's unbounded queue, so a task that
     * blocks holds one of the three.
     */
    private static final ExecutorService SHORT_TASKS = Executors.newFixedThreadPool(3, factory("UBT-Task-"));
    /**
     * A cached pool makes a new thread when none is idle, so a long loop never occupies a
     * short-task thread.
     */
    private static final ExecutorService LONG_TASKS = Executors.newCachedThreadPool(factory("UBT-Loop-"));

    private static ThreadFactory factory(final String prefix) {
        // Each factory has its own counter, so UBT-Task- and UBT-Loop- threads are numbered
        // separately from 1.
        final AtomicInteger count = new AtomicInteger(0);
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, prefix + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public static void execute(Runnable task) {
        execute(task, false);
    }

    public static void execute(Runnable task, boolean longRunning) {
        if (task == null) {
            return;
        }
        if (longRunning) {
            LONG_TASKS.execute(task);
        } else {
            SHORT_TASKS.execute(task);
        }
    }
}
