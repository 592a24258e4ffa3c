/*
 * Read-only chat group record: ids, name, description, owner, member count, member ids and a
 * renamed flag.
 */
package net.quanotec.app.yodoosaas.entity;

import java.io.Serializable;
import java.util.List;

/** Chat group. */
public class Group implements Serializable {
    private int id;
    /**
     * A second id held as text, separate from the numeric id.
     */
    private String easemobId;
    private String groupName;
    private String description;
    private int ownerId;
    private String ownerName;
    /**
     * Stored apart from userIms, so the count and the list size can differ; nothing here keeps
     * them in step.
     */
    private int userCount;
    private List<String> userIms;
    /**
     * A primitive, so it reads false when absent.
     */
    private boolean renamed;

    public int getId() {
        return id;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getUserCount() {
        return userCount;
    }

    public List<String> getUserIms() {
        return userIms;
    }

    public boolean isRenamed() {
        return renamed;
    }
}
