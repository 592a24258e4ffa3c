/*
 * Read side of a submitted bill: remark and whetherShenpi come from server data and have only
 * getters, while createdBy can also be set.
 */
package net.quanotec.app.yodoosaas.entity;

/** Common base of the submitted bill details. */
public class BaseSubmitedBill {
    private String remark;
    /**
     * A plain int flag taken as the server sends it.
     */
    private int whetherShenpi;
    // Transient so Gson does not clash with the createdBy field each subclass declares and reads
    // through its own overriding accessors.
    private transient int createdBy;

    public String getRemark() {
        return remark;
    }

    public int getWhetherShenpi() {
        return whetherShenpi;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }
}
