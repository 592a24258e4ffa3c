/*
 * Plain holder for a position in decimal degrees plus a millisecond timestamp, extended by
 * provider-specific subclasses.
 */
package com.selvetix.htkjtrip.maplocation.location;

public class MapLocation {

    protected double latitude;//纬度
    protected double longitude;//经度
    protected long timestamp;//时间戳

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Leaves out the timestamp.
        return "latitude: " + latitude + "|longitude:" + longitude;
    }
}
