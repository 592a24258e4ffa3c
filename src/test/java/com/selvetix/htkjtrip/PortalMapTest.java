/*
 * Drives the map and location handlers through the page's JavaScript bridge and checks what the
 * native side shows or answers, while recording every network address the JVM picks a proxy for.
 * Each test starts the program with PortalRun and takes the bridge object the web view registered.
 * It then invokes a handler with a JSON request and either builds the map activity the handler
 * started or feeds the shadow location manager a fix. Teardown closes the map screen, stops the
 * app's location client and the server, and removes the proxy recorder, so each test begins with
 * none of them left over.
 */
package com.selvetix.htkjtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps2d.MapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.selvetix.htkjtrip.config.MainApplication;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.LeomaInterface;
import com.selvetix.htkjtrip.ui.activity.LocationActivity;
import com.yodoo.crec.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** H1 map and location: the page's NativeScene.map and DeviceApp.amap_location, with no host but this machine's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = ShadowDexFile.class)
public class PortalMapTest {
    /**
     * Starts the program against the local Portal server; start() must run before webView() can
     * find the web view that carries the bridge.
     */
    private final PortalRun portal = new PortalRun();
    private final List<URI> outside = new CopyOnWriteArrayList<>();
    private LeomaInterface bridge;
    private ActivityController<LocationActivity> screen;

    @Before
    public void start() throws Exception {
        // Installed before the portal starts, so connections opened during start-up are recorded
        // too.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!"127.0.0.1".equals(uri.getHost())) {
                    outside.add(uri);
                }
                // Always answers with a direct connection, so recording an address never blocks or
                // reroutes it.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        portal.start();
        // each test is a new process: no map screen left open by an earlier one, which the bridge would not open twice
        // (the bridge is first made here, once the portal's screen is up, as the program makes it)
        Leoma.getInstance().removeHandlerFromMap("NativeScene.map");
        // The object the web view registered under LeomaCore; calling Invoke on it is what the
        // page's script would do.
        bridge = (LeomaInterface) shadowOf(portal.webView()).getJavascriptInterface("LeomaCore");
    }

    @After
    public void stop() {
        if (screen != null) {
            screen.pause().stop().destroy(); // the user closes the map
        }
        // each test is a new process, with no location client left running
        com.selvetix.htkjtrip.maplocation.location.LocationManager.getInstance().destroy();
        // Removes the recorder so later tests in the same JVM do not append to this test's list.
        ProxySelector.setDefault(null);
        portal.stop();
    }

    @Test
    public void mapScreenShowsThePlaceOffline() throws Exception {
        // With InterAction 1 and type viewMap the call returns null at once; its effect is the
        // activity start picked up on the next line.
        assertNull(bridge.Invoke("{\"Handler\":\"NativeScene.map\",\"InterAction\":1,\"Data\":{\"latitude\":\"31.2304\","
                + "\"longitude\":\"121.4737\",\"title\":\"Office\",\"type\":\"viewMap\",\"locDescription\":\"Head office\"}}"));
        // setup().visible() attaches the map fragment, which must exist before the camera position
        // can be read.
        screen = Robolectric.buildActivity(LocationActivity.class, portal.nextStarted(LocationActivity.class)).setup().visible();
        PortalRun.idle();
        MapFragment map = (MapFragment) screen.get().getFragmentManager().findFragmentById(R.id.map_layout);
        // The camera centres on the coordinates that were sent as strings, parsed to 31.2304 and
        // 121.4737; the tolerance of 1e-4 matches the four decimals given.
        LatLng shown = map.getMap().getCameraPosition().target;
        assertEquals(31.2304, shown.latitude, 1e-4);
        assertEquals(121.4737, shown.longitude, 1e-4);
        // Leaves a second for background map work to attempt any outside connection before the
        // recorded list is checked to be empty.
        Thread.sleep(1000);
        assertEquals(Collections.emptyList(), outside);
    }

    @Test
    public void routeModeDrawsTheDriveFromTheDeviceNearby() throws Exception {
        // The platform location service; enabling the GPS provider lets the simulated fix below
        // reach listeners.
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Route mode starts the same activity with only the destination; the start point comes
        // from the device fix.
        assertNull(bridge.Invoke("{\"Handler\":\"NativeScene.map\",\"InterAction\":1,\"Data\":{\"latitude\":\"31.2304\","
                + "\"longitude\":\"121.4737\",\"type\":\"route\",\"locDescription\":\"Head office\"}}"));
        screen = Robolectric.buildActivity(LocationActivity.class, portal.nextStarted(LocationActivity.class)).setup().visible();
        PortalRun.idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2310);
        here.setLongitude(121.4741);
        // Delivered after the screen is up and idle, so the activity's location request is already
        // registered to receive it.
        shadowOf(device).simulateLocation(here);
        PortalRun.idle();
        // the drive from here to the office is drawn, and the map shows both ends
        LatLng shown = ((MapFragment) screen.get().getFragmentManager().findFragmentById(R.id.map_layout)).getMap().getCameraPosition().target;
        // The camera centre is the midpoint of both ends: (31.2304 + 31.2310) / 2 = 31.2307 and
        // (121.4737 + 121.4741) / 2 = 121.4739.
        assertEquals(31.2307, shown.latitude, 1e-4);
        assertEquals(121.4739, shown.longitude, 1e-4);
    }

    @Test
    public void amapLocationAnswersTheDevicesPosition() throws Exception {
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // InterAction 2 with CallBack 6 makes the answer arrive later as script evaluated in the
        // web view, not as the return value.
        assertNull(bridge.Invoke("{\"Handler\":\"DeviceApp.amap_location\",\"InterAction\":2,\"CallBack\":\"6\",\"Data\":{}}"));
        PortalRun.idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        // 300 m is coarser than the 100 m limit, so the status comes back as 104 rather than
        // success.
        here.setAccuracy(300);
        shadowOf(device).simulateLocation(here);
        PortalRun.idle();
        String js = shadowOf(portal.webView()).getLastEvaluatedJavascript();
        // The test takes the text after the script's first comma, up to its last character, and
        // parses that slice as the JSON answer; a script of another shape fails here.
        JSONObject answer = new JSONObject(js.substring(js.indexOf(',') + 1, js.length() - 1));
        // a fix coarser than 100 m comes back as Inaccuracy, with its coordinates
        assertEquals(104, answer.getJSONObject("status").getInt("code"));
        // data[0] must hold the longitude 116.3975 to within 1e-6, and data[2] must be exactly 0.
        assertEquals(116.3975, answer.getJSONArray("data").getDouble(0), 1e-6);
        assertEquals(0, answer.getJSONArray("data").getDouble(2), 0);
    }
}
