/*
 * Read-only pair of ISO code and name with no setters, so values come only from outside this
 * class.
 */
package net.quanotec.app.yodoosaas.entity;

/** Country with its ISO code. */
public class Country {
    private String codeIso;
    private String name;

    public String getCodeIso() {
        return codeIso;
    }

    public String getName() {
        return name;
    }

    /** The text a pick list shows. */
    @Override
    public String toString() {
        // Returns null when name is unset, since nothing here gives it a default.
        return name;
    }
}
