/*
 * Turns cumulative metric readings into per-call differences. A static map keyed by trimmed metric
 * name holds one model per metric, and each update returns the new value minus the value stored
 * last time, then stores the new value.
 */
package com.ctrip.ubt.mobile.common;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * deltaMetric 实体
 *
 */

public class DeltaMetricModel {
    /**
     * Shared across threads; keys are stored trimmed.
     */
    private static ConcurrentMap<String, DeltaMetricModel> deltaMetricHolder = new ConcurrentHashMap<>();

    private double value; // 上一次调用时该metric 的值


    /**
     * 获取上一次记录的metric值
     *
     * @return value
     */
    public double getCurrentValue() {
        return this.value;
    }

    /**
     * 初始化某个metric 或则更新对应metric的值
     *
     * @param metricVal
     * @return deltaValue
     */
    public static double initOrUpdateDeltaMetric(String metricKey, double metricVal) {
        // A null or empty key returns 0.0 and stores nothing.
        if (TextUtils.isEmpty(metricKey)) {
            return 0.0;
        }

        DeltaMetricModel deltaMetricModel = deltaMetricHolder.get(metricKey.trim());

        if (deltaMetricModel == null) {
            deltaMetricModel = new DeltaMetricModel();
            deltaMetricHolder.put(metricKey.trim(), deltaMetricModel);
        }


        // Example: a first call with 5.0 returns 5.0, because value starts at 0.0; a later call
        // with 8.0 returns 3.0.
        return deltaMetricModel.updateAndGetDelta(metricVal);
    }

    private DeltaMetricModel() {
    }

    /**
     * 更新当前metric的值 并且返回差值
     *
     * @param metricVal
     * @return detalValue
     */
    private double updateAndGetDelta(double metricVal) {
        double delta = metricVal - this.value;
        this.value = metricVal;

        return delta;
    }


    /**
     * 获取 DeltaMetricModel 记录对象
     *
     * @param metricKey
     * @return DeltaMetricModel
     */
    public DeltaMetricModel getDeltaMetricModel(String metricKey) {
        // Looks the key up as given, untrimmed, so " cpu" misses an entry stored as "cpu".
        return deltaMetricHolder.get(metricKey);
    }
}
