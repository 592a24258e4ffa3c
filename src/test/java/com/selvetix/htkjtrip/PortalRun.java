/*
 * Starts the application the way a device launch would. Settings point every portal, home and API
 * address at a local Portal server, storage and location permissions are granted, the launcher
 * runs, and the web activity it routes to is built and shown. Tests then use the same instance to
 * reach that activity's web view, to wait for activities the router starts, and to wait for
 * requests the server records. start() must come before webView() or waitFor(), and stop() shuts
 * the server down.
 */
package com.selvetix.htkjtrip;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.ui.activity.LaunchActivity;
import com.selvetix.htkjtrip.ui.activity.WebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.portal.Portal;

/** The portal program started as the launcher does, against the portal stand-in, its settings pointing there. */
class PortalRun {
    /**
     * Records each request it receives in received, which waitFor scans.
     */
    final Portal server = new Portal();
    String base;
    Activity web;

    Activity start() throws Exception {
        // The port returned by start(0) becomes part of every address written below, so all
        // traffic goes to loopback.
        base = "http://127.0.0.1:" + server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // each test is a new process on a phone, but ARouter keeps the first test's application in a static field
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app);
        // commit() writes synchronously, so the launcher built next already reads these addresses.
        app.getSharedPreferences(CorpConfig.PREFS_SETTINGS, 0).edit()
                .putString(CorpConfig.KEY_PORTAL_URL, base + "/travel/")
                .putString(CorpConfig.KEY_HOME_LOCATION, base + "/travel/")
                .putString(CorpConfig.KEY_API_URL, base + "/corpApi/basic/")
                .putString(CorpConfig.KEY_MAP_NETWORK, "false").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the user allows storage and location when the launcher asks
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only the launcher's side effect is used: it routes to the web activity, whose intent is
        // then taken and built as a real activity.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = nextStarted(WebViewActivity.class);
        web = Robolectric.buildActivity(WebViewActivity.class, next).setup().visible().get();
        idle();
        return web;
    }

    /** The next activity started of that class, waiting for it (the router starts from its own thread). */
    Intent nextStarted(Class<?> type) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds. getNextStartedActivity removes the intent
        // it returns, so intents of other classes seen while waiting are dropped and not kept for
        // a later call.
        for (int i = 0; i < 100; i++) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    Portal.Received waitFor(String path) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, idling the main looper each round so
        // queued callbacks can send their requests; a prefix match lets a path with a query string
        // count.
        for (int i = 0; i < 200; i++) {
            for (Portal.Received received : server.received) {
                if (received.path.startsWith(path)) {
                    return received;
                }
            }
            Thread.sleep(50);
            idle();
        }
        throw new AssertionError("not received: " + path);
    }

    WebView webView() {
        WebView view = find(web.getWindow().getDecorView());
        assertNotNull(view);
        return view;
    }

    /**
     * Depth-first, returning the first web view in child order, or null when the tree holds none.
     */
    static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void idle() {
        // Runs every main-looper task that is due now; tasks posted for later stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void stop() {
        server.stop();
    }
}
