/*
 * Holds one trip of a travel application as read-only data: two city objects, start and end times
 * as long values, a type code, a hotel-booking flag, a flag string and a remark. There are no
 * setters, so values only arrive when an instance is filled from outside.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A trip of a submitted travel application, with city objects. */
public class TravelBookbeans implements Serializable {
    private int id;
    private CityInfo startCity;
    private CityInfo toCity;
    private long startTime;
    private long endTime;
    private int tbType;
    private boolean hotelBooking;
    private String globalFlag;
    private String remark;

    public int getId() {
        return id;
    }

    public CityInfo getStartCity() {
        return startCity;
    }

    public CityInfo getToCity() {
        return toCity;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getTbType() {
        return tbType;
    }

    /**
     * A primitive, so it reads false until a value is set.
     */
    public boolean isHotelBooking() {
        return hotelBooking;
    }

    public String getGlobalFlag() {
        return globalFlag;
    }

    public String getRemark() {
        return remark;
    }
}
