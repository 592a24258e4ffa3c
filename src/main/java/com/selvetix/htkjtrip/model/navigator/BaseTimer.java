/*
 * Runs a stored Runnable once after a delay. executeAfterSeconds uses a java.util.Timer thread,
 * and execteNow uses a Handler one second later. The one timer field is shared, so scheduling
 * again or calling cancelExecuting first cancels any pending timer task. Each Handler is created
 * on the calling thread, so that thread needs a Looper.
 */
package com.selvetix.htkjtrip.model.navigator;

import android.os.Handler;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

import java.util.Timer;
import java.util.TimerTask;

class BaseTimer {

    private Timer timer;
    private TimerTask task;
    private Runnable action;
    public static String PAGEOUT_TIME_OUTER = "PageOutTimer";

    private BaseTimer() {
    }

    protected BaseTimer(Runnable action){
        this();
        this.action = action;
    }

    protected void setAction(Runnable action){
        this.action = action;
    }

    public void cancelExecuting() {
        if (timer != null){
            // A cancelled Timer cannot take new tasks, which is why executeAfterSeconds always
            // creates a fresh one.
            timer.cancel();
            timer.purge();
        }

    }

    /**
     * Cancels whatever timer is current when the delay ends, not the one current at call time.
     */
    public void cancelExecuting(final long durationMillis) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelExecuting();
            }
        }, durationMillis);
    }

    /**
     * Despite the name, the action runs after a fixed 1000 ms delay on the Handler's thread.
     */
    public void execteNow(){
        cancelExecuting();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The action is read when the delay ends, so a setAction call made before then
                // changes what runs.
                if (action!=null){
                    action.run();
                }
            }
        }, 1000);
    }

    public void executeAfterSeconds(int seconds) {

        if (timer != null){
            cancelExecuting();;
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (action != null) {
                    action.run();
                    CorpLog.e("BaseTimer", "executed");
                }
            }
        };
        // Seconds become milliseconds, so 5 schedules a single run after 5000 ms on the Timer's
        // own thread.
        timer.schedule(task, seconds*1000);

    }
}
