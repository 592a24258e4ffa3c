/*
 * Applies a debug switch read from a URL and tells the user about it. processURL writes the switch
 * and any optional addresses into the DispatcherContext config, stores the mode in UBTInitiator
 * and closes the sender sockets. It then calls debugModelAlert, which turns debug logging on and
 * posts a toast only when the stored mode is on.
 */
package com.ctrip.ubt.mobile;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;

/**
 * Debug switch driven by a scanned URL: "...?ubt_debug=1[&ip=host:port][&url=dispatchUrl]" turns
 * debug mode on (0 turns it off); the optional values become the debug collector address and URL.
 */
public class UBTQRDebug {
    private static final String LOG_TAG = "UBTMobileAgent-UBTQRDebug";

    private static class Holder {
        private static final UBTQRDebug INSTANCE = new UBTQRDebug();
    }

    private UBTQRDebug() {
    }

    public static UBTQRDebug getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * With debug mode stored as on, switches debug logging on and tells the user with a toast.
     */
    public void debugModelAlert() {
        try {
            if (!UBTInitiator.getInstance().getUBTDebugMode()) {
                return;
            }
            // Set before the context check, so logging turns on even when no context is available
            // for the toast.
            UBTInitiator.getInstance().setNeedDebugLog(true);
            final Context context = DispatcherContext.getInstance().getContext();
            if (context == null) {
                return;
            }
            // Posted to the main looper because a toast needs a looper thread, while the caller
            // may be on any thread.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DebugUtil.showToast(context, "UBT debug mode is on", Toast.LENGTH_LONG);
                }
            });
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns true when the URL carried the ubt_debug switch and it was applied.
     */
    public boolean processURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String debug = uri.getQueryParameter("ubt_debug");
            if (TextUtils.isEmpty(debug)) {
                return false;
            }
            // Any value other than "1", such as "0" or "true", turns debug mode off.
            boolean on = "1".equals(debug);
            DispatcherContext dispatcher = DispatcherContext.getInstance();
            dispatcher.updateConfig("Debug_Mode", on ? "1" : "0");
            String ip = uri.getQueryParameter("ip");
            // Addresses are stored only when switching on; switching off leaves earlier debug
            // addresses in the config.
            if (on && !TextUtils.isEmpty(ip)) {
                dispatcher.updateConfig("IP_LIST_DEBUG", ip);
            }
            String dispatchUrl = uri.getQueryParameter("url");
            if (on && !TextUtils.isEmpty(dispatchUrl)) {
                dispatcher.updateConfig("DISPATCH_URL_DEBUG", dispatchUrl);
            }
            // Trace for "...?ubt_debug=0&ip=h:1": Debug_Mode becomes "0", the ip is ignored and
            // the mode is stored as off. debugModelAlert then returns at once without turning
            // debug logging off, and the call returns true.
            UBTInitiator.getInstance().setUBTDebugMode(on);
            // A new socket is opened to the debug address on the next send.
            UBTInitiator.getInstance().closeSendersSocket();
            debugModelAlert();
            return true;
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
        return false;
    }
}
