/*
 * The id is set once by the constructor; there is no getter or setter to read or change it.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A cash advance bill written off by a claim; only its id is sent. */
public class WriteOffCashAdvanceBill implements Serializable {
    private String id;

    public WriteOffCashAdvanceBill(String id) {
        this.id = id;
    }
}
