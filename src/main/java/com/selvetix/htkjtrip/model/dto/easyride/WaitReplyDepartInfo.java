/*
 * Holds a departure address, a GPS string array, a city and a city name as independent fields;
 * nothing checks that city and cityName agree.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

import java.util.Arrays;

public class WaitReplyDepartInfo {
    private String address;
    /**
     * The GPS array is passed by reference in both directions. toString lists its elements through
     * Arrays.toString, or prints null when unset.
     */
    private String[] GPS;
    private String city;
    private String cityName;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public String[] getGPS() {
        return GPS;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setGPS(String[] GPS) {
        this.GPS = GPS;
    }

    @Override
    public String toString() {
        return "WaitReplyDepartInfo{" + "address='" + address + '\'' + ", GPS=" + Arrays.toString(GPS) + ", city='"
                + city + '\'' + ", cityName='" + cityName + '\'' + '}';
    }
}
