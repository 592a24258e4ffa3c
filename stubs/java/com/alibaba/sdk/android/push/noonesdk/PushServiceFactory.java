// Stand-in for Alibaba Cloud push (the push cloud can't be had): registers as the service would,
// giving this device a lasting device id kept in its preferences.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public final class PushServiceFactory {
    private static String deviceId;

    private static final CloudPushService SERVICE = new CloudPushService() {
        public void setDebug(boolean debug) {
        }

        // Calls onSuccess at once on the caller's thread without contacting any server, where the
        // real service registers with its servers asynchronously.
        public void register(Context context, CommonCallback callback) {
            SharedPreferences prefs = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", deviceId).apply();
            }
            callback.onSuccess("success");
        }

        public String getDeviceId() {
            return deviceId;
        }
    };

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
