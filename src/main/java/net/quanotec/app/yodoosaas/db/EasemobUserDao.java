/*
 * Exposes contact reads and writes by forwarding each call to the shared ChatDatabase instance.
 * The constructor first initializes that instance with the given context. No arguments are checked
 * here.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.domain.EasemobUser;

public class EasemobUserDao {

    public EasemobUserDao(Context context) {
        ChatDatabase.getInstance().init(context);
    }

    /**
     * get contact list
     */
    public Map<String, EasemobUser> getContacts() {
        return ChatDatabase.getInstance().getContacts();
    }

    /**
     * Takes only a list of names, so nothing else about a contact passes through this call.
     */
    public void saveContacts(List<String> names) {
        ChatDatabase.getInstance().saveContacts(names);
    }

    public List<String> getBlacklist() {
        return ChatDatabase.getInstance().getBlacklist();
    }

}
