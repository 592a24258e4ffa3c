/*
 * Read-only pair of an int id and a name, reading 0 and null when unset.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A supplier of the user. */
public class Supplier implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
