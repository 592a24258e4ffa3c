/*
 * Read-only passenger name with identity document type and number, all strings; because idType is
 * text, nothing here maps it to a fixed set of kinds.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Passenger of a booked ticket. */
public class PassengerInfoBean implements Serializable {
    private String passengerName;
    private String idType;
    private String idNum;

    public String getPassengerName() {
        return passengerName;
    }

    public String getIdType() {
        return idType;
    }

    public String getIdNum() {
        return idNum;
    }
}
