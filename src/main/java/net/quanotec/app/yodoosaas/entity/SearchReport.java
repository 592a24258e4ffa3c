/*
 * Wraps a Report with an int filterType set by callers, and can be copied through clone.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A work report in a search or work list; filterType tells which list it came from. */
public class SearchReport implements Serializable, Cloneable {
    private Report report;
    private int filterType;

    public Report getReport() {
        return report;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Shallow copy: the clone shares the same Report instance while filterType is copied by value,
     * so a clone can be given its own filterType without touching the original.
     */
    @Override
    public SearchReport clone() {
        try {
            return (SearchReport) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
