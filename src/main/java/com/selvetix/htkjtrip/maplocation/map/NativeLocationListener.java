/*
 * Callback pair for one location request: a LocationInfo on success, or a text description on
 * failure.
 */
package com.selvetix.htkjtrip.maplocation.map;

import com.selvetix.htkjtrip.maplocation.location.LocationInfo;

/** Receives the outcome of a location request. */
public interface NativeLocationListener {
    void onLocateSuccess(LocationInfo locationInfo);

    void onLocateFailed(String desc);
}
