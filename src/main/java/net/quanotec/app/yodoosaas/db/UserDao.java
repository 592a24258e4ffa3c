/*
 * Saves, fetches and deletes users by forwarding each call to the shared CoreDatabase instance,
 * which the constructor initializes with the context.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.entity.User;

public class UserDao {

    public UserDao(Context context) {
        CoreDatabase.getInstance().init(context);
    }

    public void saveUsers(List<User> users) {
        CoreDatabase.getInstance().saveUsers(users);
    }

    /**
     * Returns whatever map CoreDatabase.getUsers builds. getContactUsers below calls a different
     * CoreDatabase method.
     */
    public Map<String, User> getUsers() {
        return CoreDatabase.getInstance().getUsers();
    }

    public void deleteUser(int userId) {
        CoreDatabase.getInstance().deleteUser(userId);
    }

    public void saveUser(User user) {
        CoreDatabase.getInstance().saveUser(user);
    }

    /***
     * 返回联系人列表
     */
    public Map<String, User> getContactUsers() {
        return CoreDatabase.getInstance().getContactUsers();
    }
}
