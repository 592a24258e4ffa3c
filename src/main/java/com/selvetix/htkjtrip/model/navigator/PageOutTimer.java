/*
 * Keeps one shared countdown, built on BaseTimer, that logs each start and cancel. prepareTimer
 * reuses the existing instance by cancelling it and swapping in the new action, or creates one;
 * getInstance makes an action-less instance when none exists.
 */
package com.selvetix.htkjtrip.model.navigator;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

public class PageOutTimer extends BaseTimer {

    private static PageOutTimer instance;

    protected PageOutTimer(Runnable action) {
        super(action);
    }

    /**
     * Cancels and drops the shared instance, so the next call creates a fresh one.
     */
    public static void destory() {
        if (instance != null) {
            instance.cancelExecuting();
        }
        instance = null;
    }

    public static PageOutTimer getInstance() {
        if (instance == null) {
            instance = new PageOutTimer(null);
        }
        return instance;
    }

    public static PageOutTimer prepareTimer(Runnable action) {
        if (instance != null) {
            instance.cancelExecuting();
            instance.setAction(action);
        } else {
            instance = new PageOutTimer(action);
        }
        return instance;
    }

    @Override
    public void cancelExecuting() {
        super.cancelExecuting();
        CorpLog.e("PagOut", "counting down canceled");
    }

    @Override
    public void executeAfterSeconds(int second) {
        super.executeAfterSeconds(second);
        CorpLog.e("PagOut", "start counting down");
    }
}
