/*
 * Keeps the latest AMap fix and copies its coordinates into the inherited fields.
 */
package com.selvetix.htkjtrip.maplocation.location;

import com.amap.api.location.AMapLocation;

public class NaviMapLocation extends MapLocation {

    private AMapLocation aMapLocation;

    public NaviMapLocation() {
    }

    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }

    public void setLocation(AMapLocation location) {
        aMapLocation = location;
        // Null clears the stored fix but keeps the old coordinates, and the timestamp records when
        // this was called, not when the fix was taken.
        if (null != location) {
            super.setLatitude(location.getLatitude());
            super.setLongitude(location.getLongitude());
            super.setTimestamp(System.currentTimeMillis());
        }
    }
}
