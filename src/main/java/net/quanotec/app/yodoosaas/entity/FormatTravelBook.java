/*
 * Read-only grouping of bookings under one int tbType; each TraveData entry is an id plus an int
 * status.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/** Booking group of a submitted travel application; tbType is the booking type. */
public class FormatTravelBook {
    private int tbType;
    /**
     * Null rather than empty when absent, since nothing here initialises it.
     */
    private List<TraveData> traveData;

    public int getTbType() {
        return tbType;
    }

    public List<TraveData> getTraveData() {
        return traveData;
    }

    /** One booking of the group. */
    public static class TraveData {
        private String id;
        /**
         * An int status whose meaning this class does not fix; it reads 0 when absent.
         */
        private int status;

        public String getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }
    }
}
