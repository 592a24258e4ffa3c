/*
 * Holds a trip's int tbType and remark, and can be copied through clone.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A trip in the work list. */
public class TravelBook implements Serializable, Cloneable {
    private int tbType;
    private String remark;

    public int getTbType() {
        return tbType;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Both fields are an int and an immutable String, so the shallow super.clone copy is fully
     * independent of the original.
     */
    @Override
    public TravelBook clone() {
        try {
            return (TravelBook) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
