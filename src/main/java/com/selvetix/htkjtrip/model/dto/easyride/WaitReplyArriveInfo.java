/*
 * Holds an arrival address and a GPS string array. The array is stored and returned by reference,
 * and toString prints its elements with Arrays.toString, or null when unset.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

import java.util.Arrays;

public class WaitReplyArriveInfo {
    private String address;
    private String[] GPS;

    public String getAddress() {
        return address;
    }

    public String[] getGPS() {
        return GPS;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGPS(String[] GPS) {
        this.GPS = GPS;
    }

    @Override
    public String toString() {
        return "WaitReplyArriveInfo{" + "address='" + address + '\'' + ", GPS=" + Arrays.toString(GPS) + '}';
    }
}
