/*
 * Serializable address record with a city, text details, a distance, optional sub-addresses and a
 * page-end flag. Its coordinates come as a string array that getConcatGPS turns into one
 * comma-joined string. A non-empty concatGPS field takes precedence; otherwise the string is built
 * from GPS on each call.
 */
package com.selvetix.htkjtrip.model.dto;

import android.text.TextUtils;

import java.io.Serializable;

public class CarServiceAddress implements Serializable {
    private String[] GPS;
    private String city;
    private String cityName;
    private String address;
    private String addressDetail;
    private String detail;
    private String distance;

    private String concatGPS;
    /**
     * Nested addresses of the same type; null unless set.
     */
    private CarServiceAddress[] subAddress;
    private boolean pageEnd;

    /**
     * Joins every element with a comma, then drops the trailing one. For example, {"31.2","121.4"}
     * builds "31.2,121.4," and returns "31.2,121.4". A one-element array returns that element, and
     * a null element appends "null".
     */
    private String concatGPS() {
        if (GPS != null && GPS.length >= 1) {
            StringBuilder latlon = new StringBuilder();
            for (String gpsLocation : GPS) {
                latlon.append(gpsLocation).append(",");
            }
            return latlon.toString().substring(0, latlon.length()-1);
        } else {
            // A null or empty GPS array yields an empty string, not null.
            return "";
        }
    }

    public String getAddress() {
        return address;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public String getConcatGPS() {
        // The built string is not stored back, so each call with an empty field rebuilds it from
        // GPS.
        return TextUtils.isEmpty(concatGPS) ? concatGPS() : concatGPS;
    }

    public String getDetail() {
        return detail;
    }

    public String getDistance() {
        return distance;
    }

    public String[] getGPS() {
        return GPS;
    }

    public CarServiceAddress[] getSubAddress() {
        return subAddress;
    }

    public boolean isPageEnd() {
        return pageEnd;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setGPS(String[] GPS) {
        this.GPS = GPS;
    }

    public void setPageEnd(boolean pageEnd) {
        this.pageEnd = pageEnd;
    }

    public void setSubAddress(CarServiceAddress[] subAddress) {
        this.subAddress = subAddress;
    }
}
