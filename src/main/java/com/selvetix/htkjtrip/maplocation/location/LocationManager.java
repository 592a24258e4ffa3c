/*
 * Front for the two location backends, shared as a lazily created singleton. A caller first stores
 * a listener with addListener, then starts updates for a chosen type. start fetches the AMap or
 * Android-location backend singleton, hands it the stored listener and starts it. It keeps the
 * reference so that stopLocation and destroy can reach every backend used since the last destroy.
 * The GoogleLocation and NaviMapLocation fields are only stored and returned here.
 */
package com.selvetix.htkjtrip.maplocation.location;

import com.selvetix.htkjtrip.maplocation.map.NativeLocationListener;

public class LocationManager {
    private GoogleLocation googleLocation;
    private NaviMapLocation naviMapLocation;
    private AMapLocationManager aMapLocationManager;
    private GoogleLocationManager googleLocationManager;
    private NativeLocationListener mListener;
    public final static int LOCATION_NAVI = 0;   //sdk 主动调高德接口
    public final static int LOCATION_GOOGLE = 2;//主动获取google 位置

    private LocationManager() {
    }

    private static LocationManager instance;

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner one keeps two threads that both passed the first test from each creating an instance.
     */
    public static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing until addListener() has been called; the backend tells the latest listener.
     */
    private void start(int locType, boolean isOnceLocation) {
        if (mListener != null) {
            // Only LOCATION_NAVI selects AMap; every other value, not just LOCATION_GOOGLE, uses
            // the Android location service.
            if (locType == LOCATION_NAVI) {
                aMapLocationManager = AMapLocationManager.getInstance(mListener);
                aMapLocationManager.start(isOnceLocation);
            } else {
                googleLocationManager = GoogleLocationManager.getInstance(mListener);
                googleLocationManager.start(isOnceLocation);
            }
        }
    }

    /**
     * Replacing the listener does not reach a backend that is already running; it takes effect at
     * the next start.
     */
    public void addListener(NativeLocationListener listener) {
        this.mListener = listener;
    }

    /**
     * Nulling the references makes the next start fetch the backend singletons again.
     */
    public void destroy() {
        if (aMapLocationManager != null) {
            aMapLocationManager.destroy();
        }
        if (googleLocationManager != null) {
            googleLocationManager.destroy();
        }
        aMapLocationManager = null;
        googleLocationManager = null;

    }

    public GoogleLocation getGoogleLocation() {
        return googleLocation;
    }

    public NaviMapLocation getNaviMapLocation() {
        return naviMapLocation;
    }


    public void setGoogleLocation(GoogleLocation googleLocation) {
        this.googleLocation = googleLocation;
    }

    public void setNaviMapLocation(NaviMapLocation naviMapLocation) {
        this.naviMapLocation = naviMapLocation;
    }

    public void startLoacationForOnce(int locType) {
        start(locType, true);
    }

    public void startLocation(int locType) {
        start(locType, false);
    }

    public void stopLocation() {
        if (aMapLocationManager != null) {
            aMapLocationManager.stop();
        }
        if (googleLocationManager != null) {
            googleLocationManager.stop();
        }
    }
}
