/*
 * Editable department record with an id, a name, a full path and the owning organisation's code
 * and name, plus a toString that returns the name.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** Accounting department chosen for a bill. */
public class PostDepartment implements Serializable {
    private int id;
    private String name;
    /**
     * Kept as a single string; nothing here splits it into levels or keeps it in step with name.
     */
    private String allPath;
    /**
     * Organisation code and name are set separately; changing one leaves the other as it was.
     */
    private String orgCode;
    private String orgName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /** The text a pick list shows. */
    @Override
    public String toString() {
        // Returns null when name is unset.
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAllPath() {
        return allPath;
    }

    public void setAllPath(String allPath) {
        this.allPath = allPath;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
