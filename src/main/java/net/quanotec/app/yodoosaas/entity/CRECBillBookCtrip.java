/*
 * Read-only expense record filled from server data, with no setters.
 */
package net.quanotec.app.yodoosaas.entity;

/** Expense record of a travel application built from a Ctrip order. */
public class CRECBillBookCtrip extends BaseModel {
    private int id;
    /**
     * The record's template, as an int code and a name.
     */
    private int tempType;
    private String tempName;
    private double amount;
    /**
     * createdOn and updatedOn are long values kept as the server sends them.
     */
    private long createdOn;
    private long updatedOn;

    public int getId() {
        return id;
    }

    public int getTempType() {
        return tempType;
    }

    public String getTempName() {
        return tempName;
    }

    public double getAmount() {
        return amount;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }
}
