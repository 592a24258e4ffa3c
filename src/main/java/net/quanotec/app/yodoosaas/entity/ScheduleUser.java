/*
 * Holds only a participant's userId, which reads 0 when unset.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;

/** A participant of a schedule. */
public class ScheduleUser implements Serializable {
    private int userId;

    public int getUserId() {
        return userId;
    }
}
