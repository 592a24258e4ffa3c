/*
 * Editable summary of an application bill: a text id, an int type and its name, an icon value, a
 * remark, an update time and the creator's id. Every field has both a getter and a setter, and
 * DailyExpenseBill extends this class without adding fields.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** An application bill associated with a claim or cash advance bill. */
public class RelationBaseApplicationBill implements Serializable {
    private String id;
    /**
     * Type and typeName are set separately, so changing one leaves the other as it was.
     */
    private int type;
    private String typeName;
    /**
     * An int icon value that stays 0 until set; what it refers to is not fixed here.
     */
    private int icon;
    private String remark;
    /**
     * Raw long with no unit conversion; it stays 0 until set.
     */
    private long updatedOn;
    /**
     * An int user id that stays 0 until set.
     */
    private int createdBy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }
}
