// Stand-in for the AMap location SDK's client (the served jar's binds its APSService, which a device runs, and asks
// AMap's servers): the device's own location, from its GPS and network providers, as AMapLocation fixes.
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient implements LocationListener {
    private final LocationManager device;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        device = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public boolean isStarted() {
        return started;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        started = true;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (device.isProviderEnabled(provider)) {
                // Only the providers enabled at the moment of starting are asked; when none is
                // enabled, no fix and no error ever reach the listener, where the real client
                // reports a failed AMapLocation.
                device.requestLocationUpdates(provider, option.getInterval(), 0, this, Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        started = false;
        device.removeUpdates(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (option.isOnceLocation()) {
            stopLocation();
        }
        if (listener != null) {
            listener.onLocationChanged(new AMapLocation(location));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
