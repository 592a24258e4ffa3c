/*
 * Read-only grid entry holding a name, an int icon value and an int type code; nothing here
 * validates either number.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** An entry of the work grid. */
public class WorkItem implements Serializable {
    private String name;
    private int icon;
    private int type;

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }
}
