/*
 * Keeps process-wide drop counters and the tag maps sent with them, paired by reason: ERRORArg_Num
 * with ErrorArgMetricTag, MaxPerSec_Num with MaxPerSecMetricTag, and Repeat_Num with
 * RepeatMetricTag. The maps stay empty until initTag fills all three with the same app id and
 * version, each with its own reason text.
 */
package com.ctrip.ubt.mobile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters and tags of the "fx.ubt.mobile.dataloss" metric, one per reason an event is dropped.
 */
public class MsgLoseMetric {
    public static final AtomicLong ERRORArg_Num = new AtomicLong(0);
    public static final AtomicLong MaxPerSec_Num = new AtomicLong(0);
    public static final AtomicLong Repeat_Num = new AtomicLong(0);

    public static final Map<String, String> ErrorArgMetricTag = new HashMap<String, String>();
    public static final Map<String, String> MaxPerSecMetricTag = new HashMap<String, String>();
    public static final Map<String, String> RepeatMetricTag = new HashMap<String, String>();

    public static void initTag(String appID, String version) {
        fill(ErrorArgMetricTag, appID, version, "errorarg");
        fill(MaxPerSecMetricTag, appID, version, "maxpersecond");
        fill(RepeatMetricTag, appID, version, "maxrepeat");
    }

    private static void fill(Map<String, String> tag, String appID, String version, String reason) {
        // String.valueOf stores a null id or version as the text "null" instead of a null value.
        tag.put("appid", String.valueOf(appID));
        tag.put("version", String.valueOf(version));
        tag.put("reason", reason);
    }
}
