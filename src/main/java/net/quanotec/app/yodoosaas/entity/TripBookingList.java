/*
 * Read-only record of one pending trip: a string id, int status and type codes, and a last-update
 * time held as a long.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A trip waiting to be booked. */
public class TripBookingList implements Serializable {
    private String id;
    private int status;
    private int tbType;
    private long updatedOn;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getTbType() {
        return tbType;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }
}
