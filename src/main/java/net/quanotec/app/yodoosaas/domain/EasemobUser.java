/*
 * Extends the chat library's contact with a display name, remark and type. Equality and hashing
 * use the username alone, so two instances with the same username count as one entry in sets and
 * maps.
 */
package net.quanotec.app.yodoosaas.domain;

import com.easemob.chat.EMContact;

/**
 * 联系人
 */
public class EasemobUser extends EMContact {

    private String displayName;

    private String remark;

    private int type;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public int hashCode() {
        return 17 * getUsername().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof EasemobUser))
            return false;
        // Two contacts with the same username are equal even when their display name, remark or
        // type differ.
        return getUsername().equals(((EasemobUser) o).getUsername());
    }

    @Override
    public String toString() {
        // Uses the inherited nick and username fields directly, so the nickname wins whenever it
        // is non-null.
        return nick == null ? username : nick;
    }
}
