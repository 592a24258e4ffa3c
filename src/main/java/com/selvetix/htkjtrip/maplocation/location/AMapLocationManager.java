/*
 * Wraps the AMap location SDK client as a single shared instance that reports fixes to one
 * NativeLocationListener. start lazily creates the client from the app context and configures it
 * once per run, either for a single latest fix or for a fix every 1000 ms. The SDK then calls
 * onLocationChanged, which turns each fix into a LocationInfo, or into a failure message, for the
 * listener. stop pauses the client, while destroy also unregisters and releases it so the next
 * start builds a fresh one. The start, stop and destroy methods synchronize on the instance.
 */
package com.selvetix.htkjtrip.maplocation.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.maplocation.map.NativeLocationListener;

/**
 * 高德定位管理
 */
public class AMapLocationManager implements AMapLocationListener {

    /**
     * Null until the first start, and null again after destroy.
     */
    private AMapLocationClient mClient;
    private NativeLocationListener nativeLocationListener;

    private AMapLocationManager(NativeLocationListener nativeLocationListener) {
        this.nativeLocationListener = nativeLocationListener;
    }

    private static AMapLocationManager aMapLocationManager;

    /**
     * One instance, which tells the listener of the latest call. There is no locking here.
     */
    public static AMapLocationManager getInstance(NativeLocationListener listener) {
        if (aMapLocationManager == null) {
            aMapLocationManager = new AMapLocationManager(listener);
        }
        aMapLocationManager.nativeLocationListener = listener;
        return aMapLocationManager;
    }

    /**
     * 销毁定位功能
     */
    public synchronized void destroy() {
        if (mClient != null) {
            stop();
            mClient.unRegisterLocationListener(this);
            mClient.onDestroy();
        }
        mClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A fix counts as valid only when it exists, has error code 0 and has both coordinates
        // non-zero, so a fix at exactly 0 latitude or longitude is reported as a failure.
        if (location != null && location.getErrorCode() == 0 && location.getLatitude() != 0 &&
                location.getLongitude() != 0) {
            CorpLog.e("onLocationChanged", location.toStr());

            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setAccuracy(location.getAccuracy());
            String lat = Double.toString(location.getLatitude());
            String lon = Double.toString(location.getLongitude());
            locationInfo.setLatitude(lat);
            locationInfo.setLongitude(lon);
            nativeLocationListener.onLocateSuccess(locationInfo);
        } else {
            // A null location yields a failure with a null message.
            nativeLocationListener.onLocateFailed(location != null ? location.getDescription() : null);
        }
    }

    public synchronized void start(boolean isOnceLocation) {
        if (mClient == null) {
            mClient = new AMapLocationClient(CorpContextHolder.getContext());
        }

        // While the client is running the whole block is skipped, so a new isOnceLocation value
        // takes effect only after stop.
        if (!mClient.isStarted()) {
            AMapLocationClientOption clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度
            if (isOnceLocation) {
                clientOption.setOnceLocation(true);
                clientOption.setOnceLocationLatest(true);
            } else {
                clientOption.setInterval(1000);
            }
            clientOption.setWifiScan(true);

            mClient.setLocationOption(clientOption);
            mClient.setLocationListener(this);
            mClient.startLocation();
        }
    }

    public synchronized void stop() {
        if (null != mClient) {
            mClient.stopLocation();
        }
    }
}
