/*
 * Launches the whole program through PortalRun and checks that the web activity loaded the portal
 * address. It also checks that the page served through the web client carries the injected bridge
 * script and the page text, and that the page's app-version request reached the server. It then
 * draws the laid-out window with native graphics into a PNG and prints the visible texts and the
 * page body for inspection.
 */
package com.selvetix.htkjtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvetix.htkjtrip.config.MainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Scanner;

/**
 * H1, and the portal's start command: MainApplication, then the launcher LaunchActivity, which routes to the web
 * screen with the portal page from the stand-in; the window goes to target/portal-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = ShadowDexFile.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortalStartTest {

    private final PortalRun portal = new PortalRun();

    @After
    public void stop() {
        portal.stop();
    }

    @Test
    public void launcherOpensThePortalPage() throws Exception {
        Activity web = portal.start();
        WebView view = portal.webView();
        assertEquals(portal.base + "/travel/", shadowOf(view).getLastLoadedUrl());

        // the web engine asks the page; the web view fetches it from the stand-in and puts the bridge in front
        WebResourceResponse page = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, portal.base + "/travel/");
        // The \A delimiter matches only the start of input, so next() returns the whole stream as
        // one token.
        String html = new Scanner(page.getData(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("window.Leoma = {") && html.contains("Corporate travel"));
        // Waits up to about ten seconds; once the start-up request has been sent, the screenshot
        // shows the settled screen.
        portal.waitFor("/corpApi/basic/basicData/appVersion");

        View window = web.getWindow().getDecorView();
        // The window must already be laid out: a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/portal-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(window, texts);
        System.out.println("Portal started: " + web.getClass().getSimpleName() + " on " + view.getUrl() + ", " + png
                + "; texts:" + texts + "; page: " + html.substring(html.indexOf("<h1>")));
        assertTrue(png.length() > 0);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Only shown, non-empty TextViews are appended, depth-first, each as [text].
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
