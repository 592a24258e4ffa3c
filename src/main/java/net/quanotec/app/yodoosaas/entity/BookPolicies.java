/*
 * Read-only name of one policy item, made Serializable by BaseModel.
 */
package net.quanotec.app.yodoosaas.entity;

/** Booking policy item of a travel standard. */
public class BookPolicies extends BaseModel {
    private String name;

    public String getName() {
        return name;
    }
}
