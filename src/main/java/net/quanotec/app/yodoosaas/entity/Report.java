/*
 * Holds a work report as read-only values: recientId, copyTo, todaySummary and nextPlan. No setter
 * or constructor assigns them, so unset fields read as 0 or null.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A work report. */
public class Report implements Serializable {
    private int recientId;
    private String copyTo;
    private String todaySummary;
    private String nextPlan;

    public int getRecientId() {
        return recientId;
    }

    public String getCopyTo() {
        return copyTo;
    }

    public String getTodaySummary() {
        return todaySummary;
    }

    public String getNextPlan() {
        return nextPlan;
    }
}
