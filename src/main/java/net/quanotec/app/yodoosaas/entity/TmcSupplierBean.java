/*
 * Read-only supplier record of an int id, a company name and a minLogo string, reading 0 and null
 * when unset.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A TMC supplier company. */
public class TmcSupplierBean implements Serializable {
    private int id;
    private String companyName;
    private String minLogo;

    public int getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getMinLogo() {
        return minLogo;
    }
}
