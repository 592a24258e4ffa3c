/*
 * Holds only an id, set before sending, so it refers to an existing expense record.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Expense record of a claim bill, referenced by id. */
public class BillBook implements Serializable {
    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
