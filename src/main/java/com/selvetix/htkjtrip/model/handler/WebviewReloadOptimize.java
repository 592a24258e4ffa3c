/*
 * Schedules delayed reload attempts for a web view after a failed load and tells its owner,
 * through the Handler passed in, whether to retry quietly (what 0) or show the error page (what
 * 1). retryDegrade picks a retry tier from the current network type, and handle posts one delayed
 * task per call. Each tier allows a set number of retries before dropping to the next slower tier,
 * ending in a 2G mode whose error-page interval keeps growing up to a cap. A connectivity
 * broadcast only sets networkChanged; the next retryDegrade resets all state and picks a tier
 * afresh. The constructor registers the receiver, so owners must call unregisterReceiver when
 * done.
 */
package com.selvetix.htkjtrip.model.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;

public class WebviewReloadOptimize extends BroadcastReceiver{
    /**
     * Set once a retry task has run; while true, retryDegrade keeps the current tier instead of
     * reading the network type again.
     */
    private boolean hasRetry;
    private boolean loadFailed;
    private boolean needShowErrorPage;
    private boolean networkChanged;
    private Handler webviewHandler;
    private Context context;
    private static final int RETRY_2G = 2;
    private static final int RETRY_3G = 3;
    private static final int RETRY_4G = 4;
    /**
     * Current tier, one of the RETRY_ constants; chosen in retryDegrade and lowered by the retry
     * task when a tier runs out.
     */
    private int retryTaskType;
    /**
     * Threshold compared with the 2G period; it doubles each time it is reached, is capped at 180
     * s and returns to 30 s on reset.
     */
    private int periodWith2g = 30 * 1000;
    private int retryCount;
    private Handler mHandler;
    private int retryCountMax;
    private int period;

    /**
     * mHandler is created on the constructing thread's Looper, so delayed tasks are posted to that
     * thread.
     */
    public WebviewReloadOptimize(Context context, Handler handler) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
        if (null == mHandler) {
            mHandler = new Handler();
        }
        webviewHandler = handler;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            networkChanged = true;
        }
    }

    private void handle() {
        if (null == mHandler) {
            mHandler = new Handler();
        }
        // Tier settings: 4G waits 10 s and allows 3 retries, 3G waits 15 s and allows 2, while 2G
        // and anything else wait 15 s with none before escalating.
        switch (retryTaskType) {
            case RETRY_2G:
                period = 15 * 1000;
                retryCountMax = 0;
                break;
            case RETRY_3G:
                period = 15 * 1000;
                retryCountMax = 2;
                break;
            case RETRY_4G:
                period = 10 * 1000;
                retryCountMax = 3;
                break;
            default:
                period = 15 * 1000;
                retryCountMax = 0;
                break;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Counters are updated and the message sent on the UI thread via
                // CorpTaskDispatcher.
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        CorpLog.e("WebviewReloadOptimize", "reload retry");
                        retryCount++;
                        hasRetry = true;
                        loadFailed = true;
                        // retryCount counts tasks run in the current tier; for 4G (max 3) runs 1
                        // and 2 send 0, and run 3 drops the tier to 3G, resets the count and sends
                        // 1.
                        if (retryCount < retryCountMax) {
                            needShowErrorPage = false;
                        } else {
                            needShowErrorPage = true;
                            switch (retryTaskType) {
                                case RETRY_2G:
                                    // In 2G, period is recomputed as retryCount times 15 s and
                                    // checked against periodWith2g: from a fresh start, run 1
                                    // gives 30 s, which reaches 30 s, so the limit becomes 60 s
                                    // and the error page is shown; run 2 gives 30 s and stays
                                    // quiet; run 3 reaches 60 s, so the limit becomes 120 s and
                                    // the error page is shown again.
                                    needShowErrorPage = false;
                                    retryCount++;
                                    period = retryCount * 15 * 1000;
                                    if (period >= periodWith2g) {
                                        periodWith2g *= 2;
                                        if (periodWith2g >= 180 * 1000) {
                                            periodWith2g = 180 * 1000;
                                        }
                                        retryCount = 0;
                                        needShowErrorPage = true;
                                    }
                                    break;
                                case RETRY_3G:
                                    retryTaskType = RETRY_2G;
                                    retryCount = 0;
                                    break;
                                case RETRY_4G:
                                    retryTaskType = RETRY_3G;
                                    retryCount = 0;
                                    break;
                                default:
                                    retryCount = 0;
                                    break;
                            }
                        }
                        // what is 1 when needShowErrorPage is set, otherwise 0.
                        Message msg = Message.obtain();
                        if (needShowErrorPage) {
                            msg.what = 1;
                        } else {
                            msg.what = 0;
                        }
                        webviewHandler.sendMessage(msg);
                    }
                });
            }
        }, period);
    }

    public void retryDegrade() {
        if (networkChanged) {
            reset();
            networkChanged = false;
        }
        if (!hasRetry) {
            String str = DeviceUtils.getNetWorkType();
            if (TextUtils.isEmpty(str)) {
                return;
            }
            int networkType = -1;
            // WIFI and 4G share the 4G tier, 3G gets the 3G tier, and any other non-empty type
            // falls to 2G; an empty type returns before anything is scheduled.
            switch (str) {
                case "WIFI":
                    networkType = 1;
                    break;
                case "3G":
                    networkType = 2;
                    break;
                case "4G":
                    networkType = 0;
                    break;
                default:
                    break;
            }
            switch (networkType) {
                case 0:
                case 1:
                    retryTaskType = RETRY_4G;
                    break;
                case 2:
                    retryTaskType = RETRY_3G;
                    break;
                default:
                    retryTaskType = RETRY_2G;
                    break;
            }
        }
        handle();
    }

    /**
     * 清除重试状态和待执行的重试任务。
     */
    public void reset() {
        // Pending tasks are removed first so one posted under the old tier cannot run after the
        // reset.
        removeMessages();
        retryCount = 0;
        periodWith2g = 30 * 1000;
        needShowErrorPage = false;
        networkChanged = false;
        hasRetry = false;
        loadFailed = false;
    }

    public void setLoadFailed(boolean webviewLoadFailed) {
        loadFailed = webviewLoadFailed;
    }

    /**
     * Pairs with the registration in the constructor; Context.unregisterReceiver throws
     * IllegalArgumentException if this receiver is not registered, e.g. on a second call.
     */
    public void unregisterReceiver() {
        if (null != context) {
            context.unregisterReceiver(this);
        }
    }

    public void removeMessages() {
        if (null != mHandler) {
            // A null token removes every pending callback and message on mHandler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * loadFailed is set true by each retry task and cleared by reset or setLoadFailed.
     */
    public boolean getLoadFailed() {
        return loadFailed;
    }
}
