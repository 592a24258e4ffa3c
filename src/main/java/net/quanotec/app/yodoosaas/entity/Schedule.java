/*
 * Holds a schedule's name, content, address and participant list, and can be copied through clone.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** A schedule (calendar entry) with its participants. */
public class Schedule implements Serializable, Cloneable {
    private String name;
    private String content;
    private String address;
    /**
     * getScheduleUsers returns this list itself, so a caller that changes it changes the schedule.
     */
    private List<ScheduleUser> scheduleUsers;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getAddress() {
        return address;
    }

    public List<ScheduleUser> getScheduleUsers() {
        return scheduleUsers;
    }

    /**
     * super.clone copies the fields one by one, so a clone shares its scheduleUsers list with the
     * original; since the class is Cloneable the exception cannot occur and becomes an
     * AssertionError only to meet the checked signature.
     */
    @Override
    public Schedule clone() {
        try {
            return (Schedule) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
