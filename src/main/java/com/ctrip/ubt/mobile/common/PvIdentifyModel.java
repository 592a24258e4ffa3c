/*
 * The constructor sets the fields once and only getters read them; the builder is kept by
 * reference, so changes made to it elsewhere are seen here.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.protobuf.UserTrace;

/**
 * A trace held back until the page view with the given identify value is started.
 */
public class PvIdentifyModel {
    private String identify;
    private UserTrace.Builder traceBuilder;
    /**
     * A short, like the priority type of UBTAgent's trace overloads.
     */
    private short tracePriority;

    public PvIdentifyModel(String identify, UserTrace.Builder traceBuilder, short tracePriority) {
        this.identify = identify;
        this.traceBuilder = traceBuilder;
        this.tracePriority = tracePriority;
    }

    public String getIdentify() {
        return identify;
    }

    public UserTrace.Builder getTraceBuilder() {
        return traceBuilder;
    }

    public short getTracePriority() {
        return tracePriority;
    }
}
