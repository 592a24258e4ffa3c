/*
 * Keeps one shared timer that counts whole seconds on the main looper and reports each count
 * through ThreadUtils.runOnSipThread, plus a separate one-shot timeout on a java.util.Timer. A
 * start method posts voipTimer once. voipTimer then reposts itself one second ahead on each run,
 * so the chain continues until endCount removes it. The running flag stops a second start from
 * posting a parallel chain.
 */
package com.selvetix.htkjtrip.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

/**
 * APP计时器
 */

public class CorpTimer {
    private static CorpTimer instance;

    public static CorpTimer instance() {
        if (instance == null) {
            instance = new CorpTimer();
        }

        return instance;
    }

    private long start_millis = 0;
    private int duration = 0;
    private boolean running = false;
    private Timer timer;
    private OnTimeCallback onTimeCallback;
    /**
     * Each run schedules the next one, then increments duration. The callback field is read on the
     * SIP thread when the tick runs, so a tick still queued after endCount reports nothing.
     */
    private Runnable voipTimer = new Runnable() {
        @Override
        public void run() {
            if (timeHandler != null) {
                //postAtTime(Runnable,long)---定时在某个时间处理一个runnable
                //SystemClock.uptimeMillis()--系统启动到目前为止的毫秒数，不包括休眠的时间
                timeHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
            }
            duration++;
            ThreadUtils.runOnSipThread(new Runnable() {
                @Override
                public void run() {
                    if (onTimeCallback != null) {
                        onTimeCallback.onTime(duration);
                    }
                }
            });
        }
    };
    private Handler timeHandler = new Handler(Looper.getMainLooper());//主线程的Looper

    public void clearDuration() {
        duration = 0;
    }

    public void clearTimout() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Stops the tick chain and drops the callback; duration and start_millis keep their values, so
     * getDuration still returns the last count.
     */
    public void endCount() {
        if (timeHandler != null) {
            timeHandler.removeCallbacks(voipTimer);//结束计时
        }

        running = false;
        onTimeCallback = null;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Wall-clock time since the last start, which keeps growing after endCount; before any start
     * it returns the full current time.
     */
    public long getDurationMillis() {
        return (System.currentTimeMillis() - start_millis);
    }

    /**
     * Sets the count before ticking, so startCount(30, cb, 1000) reports 31 about one second
     * later. When already running, only the count and callback are replaced.
     */
    public void startCount(int duration, OnTimeCallback onTimeCallback, long delayMillis) {
        this.duration = duration;
        this.onTimeCallback = onTimeCallback;
        if (!running && timeHandler != null) {
            timeHandler.postDelayed(voipTimer, delayMillis);
            this.start_millis = System.currentTimeMillis();
            this.running = true;
        }
    }

    public void startCount(OnTimeCallback onTimeCallback, long delayMillis) {
        this.duration = 0;
        this.onTimeCallback = onTimeCallback;
        if (!running && timeHandler != null) {
            timeHandler.postDelayed(voipTimer, delayMillis);
            this.start_millis = System.currentTimeMillis();
            this.running = true;
        }
    }

    /**
     * Leaves duration as it is, so counting resumes from the value endCount left.
     */
    public void startCountByCountingTime(OnTimeCallback onTimeCallback, long delayMillis) {
        this.onTimeCallback = onTimeCallback;
        if (!running && timeHandler != null) {
            timeHandler.postDelayed(voipTimer, delayMillis);
            this.start_millis = System.currentTimeMillis();
            this.running = true;
        }
    }

    /**
     * Cancels any earlier timeout first, so only the latest one fires; its callback runs on the
     * SIP thread after delayMillis.
     */
    public void timeout(long delayMillis, final OnTimeOutCallback timeOutCallback) {
        clearTimout();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                ThreadUtils.runOnSipThread(new Runnable() {
                    @Override
                    public void run() {
                        timeOutCallback.onTimeOut();
                    }
                });
            }
        }, delayMillis);
    }

    public interface OnTimeCallback {
        void onTime(int time);
    }

    public interface OnTimeOutCallback {
        void onTimeOut();
    }
}
