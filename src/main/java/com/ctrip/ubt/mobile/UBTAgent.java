/*
 * Declares the calls an app makes to report analytics: init with the app id, client id, process
 * flag and Environment; lifecycle callbacks; page views; events; metrics; traces; and monitors.
 * Several calls come as overloads that add attribute maps, tags, options or a short priority type,
 * and traceWithCode returns a UBTObject pairing a code with a priority.
 */
package com.ctrip.ubt.mobile;

import android.content.Context;

import com.ctrip.ubt.mobile.common.UBTObject;

import java.util.Map;

/**
 * Public API of the UBT analytics agent.
 */
public interface UBTAgent {

    void init(Context context, String appID, String clientID, boolean isRunInMainProcess, Environment env);

    void appTerminated();

    void appendCurrentPVAttributes(Map<String, Object> attrMap);

    int createPageviewIdentify();

    Map<String, String> getCurrentPage();

    void initDeltaMetric(String metricName, double metricValue);

    void onCreate();

    /**
     * The name is spelled onDestory, and implementations must override exactly that name.
     */
    void onDestory();

    void onPause();

    void onResume();

    void onStart();

    void privateTrace(String key, Map<String, String> businessData, Map<String, String> ctrip_option);

    void sendDeltaMetric(String metricName, double curValue, Map<String, String> tags);

    void sendEvent(String eventType, String eventID, String category, Map<String, Object> tags);

    void sendMetric(String metricName, Number metricValue, Map<String, ? extends Object> tags);

    /**
     * Same as the three-argument form plus a short priority type.
     */
    void sendMetric(String metricName, Number metricValue, Map<String, ? extends Object> tags, short priorType);

    void setGlobalVars(Map<String, Object> envMap);

    String startHybridPage(String pageID);

    int startPageView(String pageID);

    int startPageView(String pageID, Map<String, Object> attrMap);

    int startPageView(String pageID, Map<String, Object> attrMap, Map<String, String> ctrip_option);

    void trace(String key, Object businessObj);

    void trace(String key, Object businessObj, Map<String, String> tags);

    void trace(String key, Object businessObj, short priorType);

    UBTObject traceWithCode(String s);

    /**
     * Takes a raw Map, so callers can pass any map and get a string map back.
     */
    Map<String, String> trackJSLog(String code, Map map);

    void trackMonitor(String metricName, Number metricValue, Map<String, ? extends Object> tags);

    void updateClientCode(String newClientCode);

    void wrapReactJSException(Map rnData);
}
