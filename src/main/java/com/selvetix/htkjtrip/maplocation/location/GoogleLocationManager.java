/*
 * Gets positions from the Android system location service and reports them to one
 * NativeLocationListener through a single shared instance. start records whether one fix is
 * wanted, then registers this object with the GPS provider and the network provider, each only
 * when it is enabled. The system then calls onLocationChanged, which converts the fix to a
 * LocationInfo. In single-fix mode the first delivery from either provider ends all updates,
 * because stop unregisters this object from every provider at once. The isStarted flag keeps this
 * object from registering twice; stop resets it, and destroy calls stop before dropping the
 * service reference.
 */
package com.selvetix.htkjtrip.maplocation.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.maplocation.map.NativeLocationListener;

/**
 * GooleMap定位管理
 */
public class GoogleLocationManager implements LocationListener {

    private android.location.LocationManager locationManager;
    private NativeLocationListener mListener;
    /**
     * Set on every start call, including when already running, and cleared by stop.
     */
    private boolean isOnce;
    private GoogleLocationManager(NativeLocationListener listener) {
        this.mListener = listener;
    }
    private static GoogleLocationManager googleLocManager ;

    /**
     * One instance, which tells the listener of the latest call.
     */
    public static GoogleLocationManager getInstance(NativeLocationListener listener) {
        if(googleLocManager==null){
            googleLocManager = new GoogleLocationManager(listener);
        }
        googleLocManager.mListener = listener;
        return googleLocManager;
    }


    /**
     * 销毁定位功能
     */
    public synchronized  void destroy() {
        stop();
        locationManager = null;
    }


    @Override
    public void onLocationChanged(Location location) {
        try {
            // With no listener to tell, updates are turned off rather than dropped one by one.
            if (mListener == null) {
                stop();
            } else {
                if (location == null) {
                    mListener.onLocateFailed("Location Failed");
                } else {
                    LocationInfo locationInfo = new LocationInfo();
                    String lat = Double.toString(location.getLatitude());
                    String lon = Double.toString(location.getLongitude());
                    locationInfo.setLatitude(lat);
                    locationInfo.setLongitude(lon);
                    locationInfo.setAccuracy(location.getAccuracy());
                    mListener.onLocateSuccess(locationInfo);
                    if(isOnce)
                    {
                        stop();
                    }

                    CorpLog.d("GPS","Google||" + locationInfo.toString());
                }
            }
        }catch (Exception e) {
            // Any exception while building or delivering the result, including one thrown by the
            // listener, unregisters all updates.
            stop();
            CorpLog.i("Leoma","Google GPS Location Failed");
            e.printStackTrace();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    private volatile boolean isStarted;

    public synchronized  void start(boolean isOnceLocation) {
        isOnce = isOnceLocation;

        if(!isStarted){

            if(locationManager==null){
                locationManager = (android.location.LocationManager) CorpContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE);
            }

            if(locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
                // Each provider is asked for at most one update per 60000 ms and per 100 m of
                // movement.
                locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 1000 * 60, 100, this);
            }

            if(locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)){
                locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 1000 * 60, 100, this);
            }


        }
        // Set even when neither provider was enabled and nothing was registered, so a later start
        // skips registration until stop clears the flag.
        isStarted = true;
    }

    public synchronized  void stop() {
        if(locationManager != null){
            locationManager.removeUpdates(this);
        }
        isStarted = false;
        isOnce = false;
    }
}
