/*
 * Builds a JSON body and posts it once, asynchronously, to the collector; the answer is only
 * logged, with no retry.
 */
package ctrip.android.crash;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.foundation.util.LogUtil;

/** Tells the crash collector the app started, so crash rates can be counted per launch. */
public class HeartBeatSender {

    private final static String HEART_BEAT_URL = "heartBeat.json";

    /**
     * Reads CtripCrashManager.config and appContext, so the manager must be set up before this
     * runs.
     */
    static void sendHeartBeat() {
        JSONObject body = new JSONObject();
        body.put("appId", CtripCrashManager.appId);
        body.put("timestamp", System.currentTimeMillis());
        try {
            // Device info is optional: if collecting it throws, the error is logged and the beat
            // is sent without it.
            body.put("deviceInfo", DeviceInfoCollector.collector(CtripCrashManager.appContext));
        } catch (Exception e) {
            LogUtil.e("CTRIP_CRASH", "error when collect device info", e);
        }
        // The address is collectorUrl plus heartBeat.json; the last argument, 10000, is the
        // timeout in milliseconds.
        CtripHTTPClientV2.getInstance().asyncPostWithTimeout(CtripCrashManager.config.collectorUrl + HEART_BEAT_URL, body.toJSONString(), new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
                LogUtil.d("CTRIP_CRASH", "heart beat failed");
            }

            @Override
            public void onResponse(CtripHttpResponse response) {
                LogUtil.d("CTRIP_CRASH", "heart beat sent");
            }
        }, 10000);
    }
}
