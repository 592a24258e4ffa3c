/*
 * Read-only work message fields (ids, type codes, index, update time, creator, approval status)
 * plus one constructor that sets only the type. Because that constructor is the only one declared,
 * Java gives the class no no-argument constructor. Any code creating an instance must therefore
 * pass a type, and the other fields keep their defaults, null or 0.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A work message; a message with only a type stands for an empty group of that type. */
public class WorkMessage implements Serializable {
    private String id;
    private int type;
    private int subType;
    private int category;
    private String index;
    private long updatedOn;
    private int createdBy;
    private int approvalStatus;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public int getCategory() {
        return category;
    }

    public String getIndex() {
        return index;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public WorkMessage(int type) {
        this.type = type;
    }
}
