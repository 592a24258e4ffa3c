/*
 * Holds one position fix for the listener: coordinates as decimal strings, accuracy as a float and
 * a conversion flag string.
 */
package com.selvetix.htkjtrip.maplocation.location;

public class LocationInfo {
    private String latitude;
    private String longitude;
    private String need_convert;
    private float accuracy;

    public float getAccuracy() {
        return accuracy;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getNeed_convert() {
        // Reads as "0" when the flag was never set or was set to null, while toString prints the
        // raw field and so can show null.
        return need_convert ==null?"0":need_convert;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNeed_convert(String need_convert) {
        this.need_convert = need_convert;
    }
    @Override
    public String toString() {
        return "LocationInfo{" +
                "latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", need_convert='" + need_convert + '\'' +
                ", accuracy=" + accuracy +
                '}';
    }
}
