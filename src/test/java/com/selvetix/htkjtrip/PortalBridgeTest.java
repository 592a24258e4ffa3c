/*
 * Exercises the Leoma bridge of the portal's WebView by sending JSON messages naming a Handler, an
 * InterAction mode and Data. Mode 1 answers through Invoke's return value. Mode 2 returns null and
 * later evaluates a window.Leoma.CallBack script in the page, which callBack() polls for. Mode 3
 * is dispatched directly and answers with a WebResourceResponse. Each test starts a fresh
 * PortalRun, then checks the answer along with the side effects: activities started, fragments and
 * views shown, and requests the portal server received.
 */
package com.selvetix.htkjtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.MainApplication;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.LeomaInterface;
import com.selvetix.htkjtrip.leoma.WebViewOperationDelegate;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.share.ShareView;
import com.selvetix.htkjtrip.share.system.SMSEntryActivity;
import com.selvetix.htkjtrip.ui.activity.ImagePickerActivity;
import com.selvetix.htkjtrip.ui.activity.LocationActivity;
import com.selvetix.htkjtrip.ui.activity.WebViewActivity;
import com.selvetix.htkjtrip.ui.fragment.RemittanceInfo;
import com.selvetix.htkjtrip.util.CookieUtils;
import com.yodoo.crec.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.SubscriberMethod;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.portal.Portal;

/**
 * H1: the portal page's calls to the Leoma bridge, made as the page's script makes them (LeomaCore.Invoke with the
 * page's message); a call's answer is what Invoke returns, or the window.Leoma.CallBack the app runs in the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = ShadowDexFile.class)
public class PortalBridgeTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own PortalRun, which start()
     * and stop() bracket.
     */
    private final PortalRun portal = new PortalRun();
    private WebView page;
    private LeomaInterface bridge;

    @Before
    public void start() throws Exception {
        portal.start();
        page = portal.webView();
        // The bridge is the object registered on this page under "LeomaCore"; a test that opens
        // another portal activity must fetch both the page and the bridge again.
        bridge = (LeomaInterface) shadowOf(page).getJavascriptInterface("LeomaCore");
    }

    @After
    public void stop() {
        portal.stop();
    }

    private String invoke(String handler, String data) {
        // data is spliced in as raw JSON, so callers pass a JSON literal: a quoted string such as
        // "\"city\"", an array, an object or "null".
        return bridge.Invoke("{\"Handler\":\"" + handler + "\",\"InterAction\":1,\"Data\":" + data + "}");
    }

    /** An asynchronous call; its answer is the callback the app runs in the page. */
    private JSONObject invokeAsync(String handler, String data, String callBack) throws Exception {
        // An asynchronous call must return null from Invoke; its answer is awaited by callback id.
        assertNull(bridge.Invoke("{\"Handler\":\"" + handler + "\",\"InterAction\":2,\"CallBack\":\"" + callBack + "\",\"Data\":" + data + "}"));
        return callBack(callBack);
    }

    private JSONObject callBack(String callBack) throws Exception {
        // The answer is the JSON between this prefix and the closing parenthesis. For example,
        // javascript:window.Leoma.CallBack("4",{"status":…}) yields {"status":…}. Only the most
        // recently evaluated script is checked, on up to 100 polls 50 ms apart (about 5 s), idling
        // the portal before each.
        String prefix = "javascript:window.Leoma.CallBack(\"" + callBack + "\",";
        for (int i = 0; i < 100; i++) {
            PortalRun.idle();
            String js = shadowOf(page).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                return new JSONObject(js.substring(prefix.length(), js.length() - 1));
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer for " + callBack);
    }

    @Test
    public void storageKeepsSetValuesUntilDeleted() throws Exception {
        // A set answers nothing synchronously; several keys can be stored in one call.
        assertNull(invoke("NativeStorage.storage_set", "{\"city\":\"Shanghai\",\"seat\":\"12A\"}"));
        JSONObject got = new JSONObject(invoke("NativeStorage.storage_get", "\"city\""));
        // A successful get answers status code 0, with the value under "data".
        assertEquals(0, got.getJSONObject("status").getInt("code"));
        assertEquals("Shanghai", got.getString("data"));

        // A delete takes an array of keys and removes only those named.
        invoke("NativeStorage.storage_delete", "[\"city\"]");
        // a missing key answers Fail, with no data, so the page's synchronous call returns nothing
        assertNull(invoke("NativeStorage.storage_get", "\"city\""));
        assertEquals("12A", new JSONObject(invoke("NativeStorage.storage_get", "\"seat\"")).getString("data"));

        // a streamed get of a long value: the whole answer comes through the pipe
        String note = new String(new char[3000]).replace('\0', 'x');
        assertNull(invoke("NativeStorage.storage_set", "{\"note\":\"" + note + "\"}"));
        // Mode 3 is built as a bean and passed straight to the dispatcher, with the page as its
        // WebViewOperationDelegate.
        LeomaInteractionBean streamed = JsonUtils.fromJson("{\"Handler\":\"NativeStorage.storage_get\",\"InterAction\":3,\"Data\":\"note\"}",
                LeomaInteractionBean.class);
        Future<Object> answer = Executors.newSingleThreadExecutor().submit(
                () -> Leoma.getInstance().LeomaInterActionDispatcher(streamed, (WebViewOperationDelegate) page));
        // The call runs on another thread and is awaited for at most 10 s, so a dispatch that
        // never returns fails the test instead of hanging it.
        WebResourceResponse response = (WebResourceResponse) answer.get(10, TimeUnit.SECONDS);
        // Scanner with the \A delimiter reads the whole response stream as one token.
        assertTrue(new java.util.Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next().contains(note));
    }

    @Test
    public void deviceInfoAnswersScreenAndDevice() throws Exception {
        // "null" is passed as Data; the answer's "data" object carries the screen size and the
        // device id.
        JSONObject info = new JSONObject(invoke("DeviceApp.device_info", "null")).getJSONObject("data");
        assertTrue(info.getInt("width") > 0 && info.getInt("height") > 0);
        assertTrue(info.getString("deviceId").length() > 0);
    }

    @Test
    public void mapOpensTheNativeLocationScreen() throws Exception {
        // The coordinates are passed as strings, and the longitude comes back unchanged inside the
        // GPSInfo JSON extra.
        JSONObject where = new JSONObject().put("latitude", "31.2304").put("longitude", "121.4737").put("title", "Office");
        assertNull(invoke("NativeScene.map", where.toString()));
        Intent map = portal.nextStarted(LocationActivity.class);
        assertEquals("Office", map.getStringExtra("title"));
        assertEquals("121.4737", new JSONObject(map.getStringExtra("GPSInfo")).getString("longitude"));
    }

    @Test
    public void geoLocationAnswersTheDevicesPosition() throws Exception {
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the request is made.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertNull(bridge.Invoke("{\"Handler\":\"DeviceApp.geo_location\",\"InterAction\":2,\"CallBack\":\"5\",\"Data\":{\"GPSType\":1}}"));
        // Idling lets the handler act on the request before a location is simulated.
        PortalRun.idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setAccuracy(20);
        shadowOf(device).simulateLocation(here);
        JSONObject answer = callBack("5");
        assertEquals(0, answer.getJSONObject("status").getInt("code"));
        // The answer's data array holds the longitude first and the latitude second.
        assertEquals(121.4737, answer.getJSONArray("data").getDouble(0), 1e-6);
        assertEquals(31.2304, answer.getJSONArray("data").getDouble(1), 1e-6);
    }

    @Test
    public void imagePickerUploadsThePickedImage() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the portal opened once more: the bridge's handlers, made for an earlier page, serve this one
        Activity again = Robolectric.buildActivity(WebViewActivity.class, portal.web.getIntent()).setup().visible().get();
        page = PortalRun.find(again.getWindow().getDecorView());
        bridge = (LeomaInterface) shadowOf(page).getJavascriptInterface("LeomaCore");
        ViewGroup content = again.findViewById(android.R.id.content);
        // The content view's child count is taken now, so the loading view added later can be
        // detected.
        int views = content.getChildCount();
        assertNull(bridge.Invoke("{\"Handler\":\"NativeScene.image_picker\",\"InterAction\":2,\"CallBack\":\"3\","
                + "\"Data\":{\"source\":0,\"quality\":80,\"upload\":\"/upload/image\"}}"));
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, portal.nextStarted(ImagePickerActivity.class)).setup().get();
        // the gallery answers with the user's picture; this page shows the loading while it is uploaded
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Exactly one view was added while the upload runs.
        assertEquals(views + 1, content.getChildCount());

        JSONObject answer = callBack("3");
        assertEquals(0, answer.getJSONObject("status").getInt("code"));
        // The upload path given in Data arrives at the server under /travel.
        Portal.Received upload = portal.waitFor("/travel/upload/image");
        assertTrue(upload.contentType.startsWith("multipart/form-data"));
        // "/files/" is 7 characters long, so this checks that the answered URL starts with the
        // portal's base followed by /files/.
        assertEquals(portal.base + "/files/", answer.getString("data").substring(0, portal.base.length() + 7));
    }

    @Test
    public void multipleImagesAreUploadedAndTheirAddressesAnswered() throws Exception {
        ClipData pictures = null;
        for (String name : new String[]{"taxi.png", "hotel.png"}) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (OutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (pictures == null) {
                // The first file creates the ClipData and later files are appended as items,
                // giving two items in total.
                pictures = new ClipData("pictures", new String[]{"image/png"}, new ClipData.Item(Uri.fromFile(picture)));
            } else {
                pictures.addItem(new ClipData.Item(Uri.fromFile(picture)));
            }
        }
        assertNull(bridge.Invoke("{\"Handler\":\"NativeScene.upload_multiple_images\",\"InterAction\":2,\"CallBack\":\"7\","
                + "\"Data\":{\"upload\":\"/upload/receipts\",\"count\":3,\"tip\":\"Receipts\"}}"));
        Class<com.selvetix.htkjtrip.imageloader.imagepicker.ui.ImagePickerActivity> multiPicker = com.selvetix.htkjtrip.imageloader.imagepicker.ui.ImagePickerActivity.class;
        Activity picker = Robolectric.buildActivity(multiPicker, portal.nextStarted(multiPicker)).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The multi-image picker asks the gallery with EXTRA_ALLOW_MULTIPLE set to true.
        assertTrue(gallery.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent chosen = new Intent();
        chosen.setClipData(pictures);
        // This runs after the picker has registered its subscribers and before the result is
        // delivered, so the subscriber methods it reaches can be called.
        publicSubscribersCallable();
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, chosen);

        JSONObject answer = callBack("7");
        assertEquals(0, answer.getJSONObject("status").getInt("code"));
        JSONArray urls = answer.getJSONObject("data").getJSONArray("urls");
        assertEquals(2, urls.length());
        assertTrue(urls.getString(0).startsWith(portal.base + "/files/"));
        assertEquals(0, answer.getJSONObject("data").getInt("failCount"));
        assertTrue(picker.isFinishing());
    }

    /**
     * Android's reflection calls a public subscriber method of an anonymous class, as the handlers' are; the JVM's
     * asks for access to the class first, which is given here.
     */
    private static void publicSubscribersCallable() throws Exception {
        // EventBus keeps its subscriptions in a private map from event type to lists of
        // subscriptions. Reflection reaches each one's subscriberMethod and then its Method, so
        // that the Method can be made accessible.
        java.lang.reflect.Field bySubscriber = EventBus.class.getDeclaredField("subscriptionsByEventType");
        bySubscriber.setAccessible(true);
        for (Object subscriptions : ((java.util.Map<?, ?>) bySubscriber.get(EventBus.getDefault())).values()) {
            for (Object subscription : (Iterable<?>) subscriptions) {
                java.lang.reflect.Field subscriberMethod = subscription.getClass().getDeclaredField("subscriberMethod");
                subscriberMethod.setAccessible(true);
                java.lang.reflect.Field method = SubscriberMethod.class.getDeclaredField("method");
                method.setAccessible(true);
                ((java.lang.reflect.Method) method.get(subscriberMethod.get(subscription))).setAccessible(true);
            }
        }
    }

    @Test
    public void shareOffersThePageToTheChosenApp() throws Exception {
        JSONObject share = new JSONObject().put("show", true).put("shareTitle", "Trip to Beijing")
                .put("shareInfo", "Flight CA1501").put("shareUrl", portal.base + "/travel/order.html")
                .put("platforms", new JSONArray().put(new JSONObject().put("platform", 4)).put(new JSONObject().put("platform", 5)));
        assertEquals(0, invokeAsync("NativeComponent.share", share.toString(), "4").getJSONObject("status").getInt("code"));
        PortalRun.idle();
        assertTrue(ShareView.mDialog.isShowing());
        GridView targets = ShareView.mDialog.findViewById(R.id.share_sdk_gridView);
        assertEquals(2, targets.getCount());
        // Clicking the first target is expected to start SMSEntryActivity, with the share URL in
        // the message content.
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        Intent sms = null;
        // Main-looper tasks are run one at a time, at most 50, until an activity has been started.
        for (int i = 0; i < 50 && sms == null; i++) {
            try {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } catch (IllegalStateException jvmOnly) {
                // the share handler hears of the panel's closing on EventBus as an anonymous class: Android's
                // reflection calls its public method, the JVM's refuses
            }
            sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(SMSEntryActivity.class.getName(), sms.getComponent().getClassName());
        assertTrue(sms.getStringExtra("sms_share_content").contains("/travel/order.html"));
    }

    @Test
    public void remittanceInfoOpensOnTheWebScreenWithTheServersAccounts() throws Exception {
        // The server is given an account before the call, so the screen has something to show.
        portal.server.remittanceAccount("ICBC", "6222020200112233", "Selvetix Travel Ltd", "ICBC Shanghai Branch", "1 Bund Rd");
        assertNull(invoke("NativeScene.remittance_info", "null"));
        PortalRun.idle();
        Fragment top = CorpBusinessNavigator.getInstance().currentView();
        assertTrue(top instanceof RemittanceInfo && top.isAdded());
        // The account request sent to the server carries an "encryptResult=" field.
        assertTrue(portal.waitFor("/travel/PlatformGathering/ICBCInfo").text().contains("encryptResult="));
        TextView number = top.getView().findViewById(R.id.tv_account_number);
        // The number is filled in asynchronously, so the text is polled up to 100 times, 50 ms
        // apart, idling the portal between polls.
        for (int i = 0; i < 100 && number.getText().length() == 0; i++) {
            Thread.sleep(50);
            PortalRun.idle();
        }
        assertTrue(number.getText().toString().contains("6222020200112233"));
    }

    @Test
    public void unknownHandlerGetsTheBridgesErrorAnswer() throws Exception {
        JSONObject answer = invokeAsync("NativeScene.teleport", "{}", "9");
        // An unknown handler name is answered through the callback with status code 99.
        assertEquals(99, answer.getJSONObject("status").getInt("code"));
    }

    @Test
    public void moreButtonOfAPagesBarOpensItsRowsAndRefreshReloadsThePage() throws Exception {
        // Sub-item types 1, 2 and 3 are expected as the rows Refresh, Share and Open in browser;
        // the right-hand button of type 3 holds them.
        JSONArray subItems = new JSONArray().put(new JSONObject().put("type", 1)).put(new JSONObject().put("type", 2)).put(new JSONObject().put("type", 3));
        JSONObject bar = new JSONObject().put("style", 2).put("title", "Orders")
                .put("right", new JSONArray().put(new JSONObject().put("type", 3).put("subItem", subItems)));
        invoke("AppNavigator.init_frame", new JSONObject().put("bar", bar)
                .put("frame", new JSONObject().put("site", portal.base + "/travel/orders.html")).toString());
        PortalRun.idle();
        View shown = CorpBusinessNavigator.getInstance().currentView().getView();
        // The view id is used exactly as it is spelled in the resources.
        shown.findViewById(R.id.btn_rigth1).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View rows = menu.getContentView();
        assertEquals("Refresh", ((TextView) rows.findViewById(R.id.tv1)).getText().toString());
        assertEquals("Share", ((TextView) rows.findViewById(R.id.tv2)).getText().toString());
        assertEquals("Open in browser", ((TextView) rows.findViewById(R.id.tv3)).getText().toString());
        // Clicking the first row reloads the WebView inside the shown view once and closes the
        // menu.
        rows.findViewById(R.id.rl1).performClick();
        assertEquals(1, shadowOf(PortalRun.find(shown)).getReloadInvocations());
        assertFalse(menu.isShowing());
    }

    @Test
    public void aPagesBarTakesTheStoredOpaqueColours() throws Exception {
        // as a resource update stores them: decimal RGB, here blue and white
        RuntimeEnvironment.getApplication().getSharedPreferences("CustomResource", 0).edit()
                .putString("background", "255").putString("foreground", "16777215").commit();
        invoke("AppNavigator.init_frame", new JSONObject().put("bar", new JSONObject().put("style", 2).put("title", "Orders"))
                .put("frame", new JSONObject().put("site", portal.base + "/travel/orders.html")).toString());
        PortalRun.idle();
        View shown = CorpBusinessNavigator.getInstance().currentView().getView();
        assertEquals(0xFF0000FF, ((ColorDrawable) shown.findViewById(R.id.rel_bar).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((TextView) shown.findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    @Test
    public void refusedContactsAreAnsweredDenyAndNotAskedForAgain() throws Exception {
        // The request is expected to make the app ask for permissions through an activity started
        // for a result.
        assertNull(bridge.Invoke("{\"Handler\":\"Business.device_contacts\",\"InterAction\":2,\"CallBack\":\"11\",\"Data\":null}"));
        PortalRun.idle();
        // the user refuses when the system asks
        Intent asking = shadowOf(portal.web).getNextStartedActivityForResult().intent;
        // The permission names requested are echoed back, each with PERMISSION_DENIED; two results
        // are given.
        shadowOf(portal.web).receiveResult(asking, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asking.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        // A refusal is answered with status code 102.
        assertEquals(102, callBack("11").getJSONObject("status").getInt("code"));
        // asked again: answered at once, without a new request
        assertEquals(102, invokeAsync("Business.device_contacts", "null", "12").getJSONObject("status").getInt("code"));
        // No permission request fragment is left after the second call, so no new request was
        // made.
        assertNull(portal.web.getFragmentManager().findFragmentByTag("corp_permission_request"));
    }

    @Test
    public void aCookieThePageAppendsIsSetForTheSitesWholeDomain() throws Exception {
        // the portal's home is one host of the site; the cookie is for all of trip.example
        RuntimeEnvironment.getApplication().getSharedPreferences(CorpConfig.PREFS_SETTINGS, 0).edit()
                .putString(CorpConfig.KEY_HOME_LOCATION, "https://m.trip.example/travel/").commit();
        invoke("NativeStorage.cookie_append", "{\"lang\":\"en\"}");
        // read from the app's cookie store (one a process; Robolectric gives each test a new CookieManager)
        String cookies = CookieUtils.getCookiesByUrl("https://trip.example/");
        assertTrue(String.valueOf(cookies), cookies != null && cookies.contains("lang=en"));
    }
}
