/*
 * Holds only a passenger name, which can be read but is never set here, so it stays null unless
 * filled from outside.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Passenger of a travel application. */
public class PassengerBean implements Serializable {
    private String passengerName;

    public String getPassengerName() {
        return passengerName;
    }
}
