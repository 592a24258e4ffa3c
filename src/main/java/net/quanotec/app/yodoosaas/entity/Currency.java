/*
 * Read-only currency record of a numeric id, a code and a logo; with no setters, a bare instance
 * holds 0 and nulls.
 */
package net.quanotec.app.yodoosaas.entity;

/** Currency with its code and logo url. */
public class Currency {
    private int id;
    private String code;
    private String logo;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getLogo() {
        return logo;
    }
}
