/*
 * Read-only numeric code and display name of one approval method.
 */
package net.quanotec.app.yodoosaas.entity;

/** Approval method of the company; encode is its numeric code. */
public class ApprovalMethod {
    private int encode;
    /**
     * If the server leaves out name, it stays null and toString returns null.
     */
    private String name;

    public int getEncode() {
        return encode;
    }

    public String getName() {
        return name;
    }

    /** The text a pick list shows. */
    @Override
    public String toString() {
        return name;
    }
}
