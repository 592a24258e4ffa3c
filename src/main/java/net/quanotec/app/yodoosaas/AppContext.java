/*
 * Holds the logged-in session's caches on top of UserController: chat users, friends, colleagues,
 * groups, international cities per language, and the activity in the foreground. getInstance casts
 * the instance that UserController keeps. The app's activities report resume and pause so
 * foregroundActivity tracks the visible one. logout clears every cache except the cities, deletes
 * all chat conversations, and only then runs the superclass logout. The maps are plain HashMaps
 * with no locking.
 */
package net.quanotec.app.yodoosaas;

import android.app.Activity;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.controller.UserController;
import net.quanotec.app.yodoosaas.domain.EasemobUser;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.InternationalCity;
import net.quanotec.app.yodoosaas.entity.User;

/**
 * 应用的会话：登录用户之外，还缓存联系人、群组和国际城市
 */
public class AppContext extends UserController {

    private final Map<String, EasemobUser> easemobUsers = new HashMap<String, EasemobUser>();
    private final Map<String, User> friendUsers = new HashMap<String, User>();
    private final Map<String, List<InternationalCity>> internationalCities = new HashMap<String, List<InternationalCity>>();
    private Map<String, User> contactUsers;
    private Map<String, Group> groups;
    private Activity foregroundActivity;

    public static AppContext getInstance() {
        // Throws ClassCastException unless the instance held by UserController is an AppContext.
        return (AppContext) UserController.getInstance();
    }

    public static UserController getUserController() {
        return UserController.getInstance();
    }

    /** Logs out of the chat and ends the session, then tells the callback. */
    public void logout(EMCallBack callback) {
        // Local chat history and the cached people and groups go first, and the superclass logout
        // follows. The callback, when given, gets onSuccess once these steps return.
        EMChatManager.getInstance().deleteAllConversation();
        easemobUsers.clear();
        friendUsers.clear();
        contactUsers = null;
        groups = null;
        logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Logs out of the chat too. */
    @Override
    public void setChatCallback(EMCallBack callback) {
        logout(callback);
    }

    public void activityResumed(Activity activity) {
        foregroundActivity = activity;
    }

    public void activityPaused(Activity activity) {
        // Clears only when the paused activity is the recorded one. When the next activity resumes
        // before the old one pauses, the new one stays recorded.
        if (foregroundActivity == activity) {
            foregroundActivity = null;
        }
    }

    public Map<String, EasemobUser> getEasemobUsers() {
        // Returns the live map, so a caller's changes alter the cache itself.
        return easemobUsers;
    }

    public Map<String, User> getFriendUsers() {
        return friendUsers;
    }

    /** The colleagues by chat id: those set, else the list UserDao2 last loaded. */
    public Map<String, User> getContactUsers() {
        List<User> users = YodooApplication.getInstance().getUserList();
        // A set map wins. Otherwise a new map keyed by chat id is built from the application's
        // user list on every call and never stored, so writes to it are lost. For duplicate chat
        // ids the last user wins. When both are missing the result is null.
        if (contactUsers == null && users != null) {
            Map<String, User> byChatId = new HashMap<String, User>();
            for (User user : users) {
                byChatId.put(user.getEasemobId(), user);
            }
            return byChatId;
        }
        return contactUsers;
    }

    public void setContactUsers(Map<String, User> contactUsers) {
        this.contactUsers = contactUsers;
    }

    public Map<String, Group> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, Group> groups) {
        this.groups = groups;
    }

    public List<InternationalCity> getInternationalCities(String language) {
        // Null for a language never set.
        return internationalCities.get(language);
    }

    public void setInternationalCities(String language, List<InternationalCity> cities) {
        internationalCities.put(language, cities);
    }
}
