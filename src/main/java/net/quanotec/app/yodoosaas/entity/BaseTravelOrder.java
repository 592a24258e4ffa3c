/*
 * Serializable order record whose public fields are read and written directly, with no accessors.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A booked trip order; type is 1 for flight, 2 for hotel, 3 for train. */
public class BaseTravelOrder implements Serializable {
    public String orderID;
    public int type;
    public boolean isReimbursement;
}
