/*
 * Answers a bridge request for the device position, asynchronously. execute reads the location
 * type and the showTips flag, and answers Deny when location is disabled and tips were asked for.
 * It also answers Deny when a location permission is missing and was already checked before. When
 * permissions are missing it requests them and, once they are granted, the interaction is
 * dispatched again. Otherwise it prepares the async reply, then on the UI thread it registers as a
 * listener, starts locating and arms a 180 s timeout. The first of success, failure or timeout
 * answers, and the success and failure callbacks cancel the timeout.
 */
package com.selvetix.htkjtrip.model.handler;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.LocationLogInfo;
import com.selvetix.htkjtrip.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.htkjtrip.corpfoundation.permission.PermissionUtil;
import com.selvetix.htkjtrip.corpfoundation.permission.RationaleType;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.leoma.model.Status;
import com.selvetix.htkjtrip.maplocation.location.LocationInfo;
import com.selvetix.htkjtrip.maplocation.location.LocationManager;
import com.selvetix.htkjtrip.maplocation.map.NativeLocationListener;
import com.selvetix.htkjtrip.model.event.debug.ReLocateEvent;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DESC :     获取定位.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GeoLocationHandler extends MessageHandler implements NativeLocationListener {

    /**
     * 定位类型
     */
    private int type = 1;

    /**
     * Fires 180 s after location starts unless a success or a failure removes it; it stops locating and answers
     * Cancel.
     */
    private Runnable locateFailedRunnable = new Runnable() {
        @Override
        public void run() {
            LocationManager.getInstance().stopLocation();
            finishHandler(ResponseStatusCode.Cancel, null);
        }
    };

    /**
     * Registration is guarded so that showing the dialog again does not subscribe twice; reLocate
     * unregisters on the first ReLocateEvent.
     */
    private void showLocationTipsDialog() {
        DialogUtils.showLocationTipsDialog();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public Object execute() {
        super.execute();
        boolean showTips = false;
        // A bare number is taken as the type directly, so 2.0 gives type 2. Any other payload is
        // serialised and read as JSON, for example {"GPSType":3,"showTips":true}. On a
        // JSONException, type keeps its current value and showTips stays false.
        if (!(interactionData.getData() instanceof Double)) {//原生地理位置接口
            try {
                JSONObject jsonObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                type = jsonObject.optInt("GPSType", 1);
                showTips = jsonObject.optBoolean("showTips", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            type = (int) (Double.parseDouble(interactionData.getData().toString()));
        }
        //2 判断定位是否开启
        if (!DeviceUtils.isLocationEnabled() && showTips) {//未打开定位授权开关，直接弹出Dialog
            showLocationTipsDialog();
            return finishHandler(ResponseStatusCode.Deny, null);
        }
        //3.Android6.0以上动态权限
        List<String> needPermissions = new ArrayList<>();
        // Fine location is checked before coarse, and either one that was already checked before
        // answers Deny at once, without requesting the other.
        if (!AppUtils.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {//未获取位置权限
            if (Leoma.getInstance().isPermissionChecked(Manifest.permission.ACCESS_FINE_LOCATION)) {
                //之前有弹出并消失一次系统权限提示框并选择了点击不再提示
                finishHandler(ResponseStatusCode.Deny, null);
                return null;
            }
            needPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!AppUtils.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {//未获取位置权限
            if (Leoma.getInstance().isPermissionChecked(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                //之前有弹出并消失一次系统权限提示框并选择了点击不再提示
                finishHandler(ResponseStatusCode.Deny, null);
                return null;
            }
            needPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (needPermissions.size() > 0) {
            String[] permissionsArr = new String[needPermissions.size()];
            permissionsArr = needPermissions.toArray(permissionsArr);
            // When the permission is granted the whole interaction is dispatched again, so execute
            // runs anew with the permission in place; a refusal answers Deny.
            PermissionUtil.requestPermissions(CorpEngine.currentActivity(),
                    new IPermissionCallBack() {
                        @Override
                        public void onPermissionsGranted(boolean isGrant, List<String> grantedPermissions) {
                            if (isGrant) {
                                Leoma.getInstance().LeomaInterActionDispatcher(interactionData, webView);
                            } else {
                                finishHandler(ResponseStatusCode.Deny, null);
                            }
                        }
                    },
                    new RationaleType[]{RationaleType.LOCATION},
                    permissionsArr
            );
            return null;
        }
        //4.注册事件（定位）
        if (!prepareAsyncExecute()) {
            return finishHandler(ResponseStatusCode.Error, null);
        }
        responseData.setStatus(new Status());
        //5.定位
        CorpContextHolder.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                LocationManager.getInstance().addListener(GeoLocationHandler.this);
                LocationManager.getInstance().startLocation(type);
                //定位超时时间为180s
                CorpContextHolder.getUIHandler().postDelayed(locateFailedRunnable, 180000);
            }
        });
        return null;
    }

    @Override
    public void onLocateFailed(String desc) {
        // The failure is logged with the type this request used before the answer is sent.
        LocationLogInfo.getInstance().uploadLocationLog(LocationLogInfo.LocationStatus.FAILED, LocationLogInfo.LocationType.getLocateType(type), desc);
        // The timeout runnable is removed here, so it cannot fire later and call
        // finishHandler a second time.
        CorpContextHolder.getUIHandler().removeCallbacks(locateFailedRunnable);
        finishHandler(ResponseStatusCode.Fail, null);
    }

    @Override
    public void onLocateSuccess(LocationInfo locationInfo) {
        // Removing the timeout first stops it from answering Cancel after this success has
        // answered.
        CorpContextHolder.getUIHandler().removeCallbacks(locateFailedRunnable);
        // The result list is ordered longitude, latitude, type, accuracy, all as doubles; a
        // longitude or latitude that does not parse as a double is caught and printed.
        ArrayList<Object> objects = new ArrayList<>();
        try {
            objects.add(Double.parseDouble(locationInfo.getLongitude()));
            objects.add(Double.parseDouble(locationInfo.getLatitude()));
            objects.add(Double.valueOf(type));
            objects.add(Double.valueOf(locationInfo.getAccuracy()));
            LocationLogInfo.getInstance().uploadLocationLog(LocationLogInfo.LocationStatus.SUCCESS, LocationLogInfo.LocationType.getLocateType(type), locationInfo.toString());
            // An accuracy above 100 answers Inaccuracy with the same list, so 150 gives Inaccuracy
            // and 30 gives Success.
            if (locationInfo.getAccuracy() > 100) {//定位结果精度较低
                finishHandler(ResponseStatusCode.Inaccuracy, objects);
            } else {
                finishHandler(ResponseStatusCode.Success, objects);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void reLocate(ReLocateEvent event) {
        // Unregistering first means each dialog delivers at most one event; when needReLocate is
        // set, execute runs again with the same interactionData and repeats all the checks.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (event.needReLocate) {
            execute();
        }
    }
}
