/*
 * Stores and fetches groups by forwarding each call to the shared CoreDatabase instance, which the
 * constructor initializes with the context. No argument checks happen here.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;

import java.util.Map;

import net.quanotec.app.yodoosaas.entity.Group;

public class GroupDao {
    public GroupDao(Context context) {
        CoreDatabase.getInstance().init(context);
    }

    public Map<String, Group> getGroups() {
        return CoreDatabase.getInstance().getGroups();
    }

    public void deleteGroup(int groupId) {
        CoreDatabase.getInstance().deleteGroup(groupId);
    }

    public void saveGroup(Group group) {
        CoreDatabase.getInstance().saveGroup(group);
    }
}
