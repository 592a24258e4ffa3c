/*
 * Hybrid recording gets a data map; native recording gets a View and its xPath string.
 */
package com.ctrip.ubt.mobile.common;

import android.view.View;

import java.util.Map;

/**
 * Receives user actions for automated test-case recording.
 */
public interface IRecordCaseListener {

    void startHybridRecord(Map<String, Object> data);

    void startNativeRecord(View view, String xPath);
}
