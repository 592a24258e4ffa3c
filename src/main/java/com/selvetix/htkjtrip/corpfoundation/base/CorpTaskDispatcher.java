/*
 * Runs Runnables off the caller's thread, either on named background loopers, on the main thread,
 * or on a one-shot thread. Four handlers are created when the class loads: ordinary HTTP tasks
 * rotate over the first three, and priority tasks all go to the fourth, so priority work never
 * queues behind round-robin work. Every path wraps the task so an Exception it throws is caught
 * inside the wrapper.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.os.Handler;

import java.util.ArrayList;

public class CorpTaskDispatcher {

    /**
     * Indexed 0 to poolSize-1; the last index is reserved for priority posts.
     */
    private static final ArrayList<Handler> dispatcher = new ArrayList<>();
    private static final int poolSize = 4;
    private static final String looperName = "http_looper";

    /**
     * Next round-robin index for non-priority posts, always within 0..poolSize-2.
     */
    private static int currentPoint = 0;

    static {
        for (int i = 0; i < poolSize; i++) {
            dispatcher.add(HandlerThread.Looper(looperName + "_" + i).loopHandler());
        }
    }

    public static void httpPost(final Runnable runnable) {
        httpPost(runnable, false);
    }

    public static void httpPost(final Runnable runnable, long delayTimes) {
        httpPost(runnable, false, delayTimes);
    }

    public static void httpPost(final Runnable runnable, boolean isPriority) {
        httpPost(runnable, isPriority, 0);
    }

    /**
     * delayTimes is in milliseconds, as Handler.postDelayed takes it; a null runnable is dropped
     * with no post.
     */
    public static void httpPost(final Runnable runnable, boolean isPriority, long delayTimes) {
        if (isPriority) {
            if (runnable != null) {
                // priority tasks always go to the last looper, outside the round-robin
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                        } catch (Exception ignored) { }
                    }
                };
                dispatcher.get(poolSize - 1).postDelayed(task, delayTimes);
            }
        } else {
            if (runnable != null) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                        } catch (Exception ignored) { }
                    }
                };
                dispatcher.get(currentPoint).postDelayed(task, delayTimes);
                // The modulus is poolSize - 1, so with poolSize 4 successive posts land on
                // handlers 0, 1, 2, 0, 1, … and handler 3 is left to priority tasks.
                currentPoint = (currentPoint + 1) % (poolSize - 1);
            }
        }
    }

    public static void manifestRequest(final Runnable runnable) {
        if (runnable != null) {
            // Each call asks HandlerThread.Looper for a looper named "manifest" and posts without
            // delay.
            HandlerThread.Looper("manifest").loopHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Exception e) { }
                }
            });
        }
    }

    public static void runBackGround(final Runnable runnable) {
        runBackGround(runnable, 0);
    }

    public static void runBackGround(final Runnable runnable, long delayTimes) {
        if (runnable != null) {
            // Name is "temp" plus an int from 0 to 99, so names can repeat. The finally block
            // quits the thread after its one task, whether the task finished or threw.
            final HandlerThread thread = HandlerThread.Looper("temp" + (int)(Math.random()*100));
            thread.loopHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        thread.quit();
                    }
                }
            }, delayTimes);
        }
    }

    public static void runLogQueue(final Runnable runnable) {
        runLogQueue(runnable, 0);
    }

    public static void runLogQueue(final Runnable runnable, long delayTimes) {
        // Exceptions from the task are discarded without a trace here, whereas runBackGround
        // prints them.
        HandlerThread.Looper("queue_log").loopHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) { }
            }
        }, delayTimes);
    }

    public static void runOnUIThread(final Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(final Runnable runnable, long delayTimes) {
        if (runnable != null) {
            // getUIHandler stays null until CorpContextHolder.initMainHandler has run, so that
            // must happen at startup before anything posts here.
            CorpContextHolder.getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Exception e) { }
                }
            }, delayTimes);
        }
    }
}
