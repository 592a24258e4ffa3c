/*
 * Answers questions about users from the application object's in-memory state: the signed-in user,
 * a contact map and a colleague list. Every lookup by numeric id, account or chat id goes through
 * getUser. getUser checks the signed-in user first, then the contact map by key, then every
 * contact, then the colleague list. The load methods call the server only when refresh is set or
 * nothing is cached, and they write the results back into the application object. updateMobile and
 * uploadAvatar wrap their callback with keepCurrent, so the server's reply replaces the signed-in
 * user before the caller hears of it.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The signed-in user and the colleagues the app knows, looked up by id, chat id or account. */
public class UserDao2 {

    /**
     * The single instance, shared by getInstance and from.
     */
    private static UserDao2 instance;

    private final Context context;

    private UserDao2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserDao2 getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao2(context);
        }
        return instance;
    }

    public static UserDao2 from(Context context) {
        return getInstance(context);
    }

    public User getCurrentUser() {
        return YodooApplication.getInstance().getLoginUser();
    }

    public User getUser() {
        return getCurrentUser();
    }

    /** The chat id of the signed-in user, the id the member lists use. */
    public String getCurrentUserId() {
        User user = getCurrentUser();
        // Returns null when nobody is signed in.
        return user == null ? null : user.getEasemobId();
    }

    public String getEasemobId() {
        return getCurrentUserId();
    }

    public String getEasemobId(int userId) {
        return getEasemobIdById(userId);
    }

    public String getEasemobIdById(int userId) {
        User user = getUserById(userId);
        return user == null ? null : user.getEasemobId();
    }

    /** The cached colleague list (null until loaded). */
    public List<User> getUsers() {
        return YodooApplication.getInstance().getUserList();
    }

    /** A user by chat id, numeric id or account. */
    public User getUser(String key) {
        // A null or empty key matches nothing; checking here also keeps matches from calling
        // equals on a null key.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The signed-in user is tried first, so a key that fits both that user and a contact
        // returns the signed-in user.
        User current = getCurrentUser();
        if (matches(current, key)) {
            return current;
        }
        Map<String, User> contacts = YodooApplication.getInstance().getContactUsers();
        if (contacts != null) {
            // A direct hit in the map by key; if the map is keyed by another field, the scan below
            // still finds the user.
            User user = contacts.get(key);
            if (user != null) {
                return user;
            }
            // The fallback scan compares the key with each contact's chat id, numeric id and
            // account.
            User found = find(contacts.values(), key);
            if (found != null) {
                return found;
            }
        }
        List<User> users = getUsers();
        // Returns null when the colleague list was never loaded.
        return users == null ? null : find(users, key);
    }

    public User findUser(String key) {
        return getUser(key);
    }

    public User getUserByChatId(String chatId) {
        return getUser(chatId);
    }

    public User getUserByEasemobId(String easemobId) {
        return getUser(easemobId);
    }

    public User getUserByIm(String im) {
        return getUser(im);
    }

    public User findByUsername(String username) {
        return getUser(username);
    }

    public User getUserById(Integer userId) {
        // A null id gets null back, instead of a lookup of the text "null".
        return userId == null ? null : getUser(String.valueOf(userId));
    }

    public User findUserById(int userId) {
        // Example: userId 42 is looked up as "42", which matches a user whose numeric id is 42 or
        // whose chat id or account is that text.
        return getUser(String.valueOf(userId));
    }

    /** The display name of a user, or the id when the user is unknown. */
    public String getUserName(int userId) {
        User user = findUserById(userId);
        // Falls back to the number as text, for example "42", so the caller always has something
        // to display.
        return user == null ? String.valueOf(userId) : user.getRemark();
    }

    /** The unsent text of the chat with this user or group. */
    public String getDraft(String username) {
        // Drafts live in their own preferences file, keyed by chat name; a chat with no draft
        // gives an empty string, not null.
        return context.getSharedPreferences("chat_drafts", Context.MODE_PRIVATE).getString(username, "");
    }

    /** Sorts users by department, leaving out the "item_groups" row and, unless showSelf, the signed-in user. */
    public static List<User> filterUsers(Context context, ArrayList<User> users, boolean showSelf) {
        // Read once before the loop; when nobody is signed in, no user is left out as self.
        User current = YodooApplication.getInstance().getLoginUser();
        List<User> result = new ArrayList<User>();
        // users must not be null; the input list is left unchanged, and a new list is returned.
        for (User user : users) {
            String easemobId = user.getEasemobId();
            if ("item_groups".equals(easemobId)) {
                continue;
            }
            if (!showSelf && current != null && TextUtils.equals(easemobId, current.getEasemobId())) {
                continue;
            }
            result.add(user);
        }
        // Collections.sort is stable, so users in the same department keep their input order; a
        // null department sorts as the empty string, ahead of every named one.
        Collections.sort(result, new Comparator<User>() {
            @Override
            public int compare(User u1, User u2) {
                String d1 = u1.getDepartment() == null ? "" : u1.getDepartment();
                String d2 = u2.getDepartment() == null ? "" : u2.getDepartment();
                return d1.compareTo(d2);
            }
        });
        return result;
    }

    /** Loads the colleague list from the server (or hands back the cached one) and keeps it. */
    public void loadUsers(boolean refresh, final HttpRequest.ResultCallback<List<User>> callback) {
        List<User> cached = getUsers();
        // An empty cached list counts as no cache, so the server is asked again.
        if (!refresh && cached != null && !cached.isEmpty()) {
            // On a cache hit the answer comes synchronously, on the caller's thread.
            callback.onSuccess2(cached);
            return;
        }
        HttpRequest<List<User>> request = new HttpRequest<List<User>>(context);
        request.setResultCallback(new HttpRequest.ResultCallback<List<User>>() {
            @Override
            public void onSuccess2(List<User> users) {
                // Stores the fetched list before the caller sees it, so getUsers and getUser find
                // the new colleagues from then on.
                YodooApplication.getInstance().setUserList(users);
                callback.onSuccess2(users);
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                callback.onError2(errorCode, errorMsg);
            }
        });
        // The anonymous TypeToken subclass keeps the List<User> element type at runtime, so the
        // response parses into User objects.
        request.get("users", null, new TypeToken<List<User>>() {
        }.getType());
    }

    /** Loads one user's details (the known copy unless refresh). */
    public void loadUser(boolean refresh, String userId, HttpRequest.ResultCallback<User> callback) {
        // Any getUser match of userId counts here, including a match on chat id or account.
        User known = getUser(userId);
        if (!refresh && known != null) {
            callback.onSuccess2(known);
            return;
        }
        HttpRequest<User> request = new HttpRequest<User>(context);
        // The server's result goes straight to the caller and is not stored, unlike in loadUsers.
        request.setResultCallback(callback);
        request.get("users/" + userId, null, User.class);
    }

    /** Changes the signed-in user's phone number; the returned user becomes the current one. */
    public void updateMobile(String account, String nickname, String email, CharSequence mobile,
            HttpRequest.ResultCallback<User> callback) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("account", account);
        body.put("nickname", nickname);
        body.put("email", email);
        // A null mobile stays null rather than becoming the text "null".
        body.put("mobile", mobile == null ? null : mobile.toString());
        HttpRequest<User> request = new HttpRequest<User>(context);
        request.setResultCallback(keepCurrent(callback));
        request.postObject("users/mobile", body, User.class);
    }

    /** Uploads a new avatar picture; the returned user becomes the current one. */
    public void uploadAvatar(String path, HttpRequest.ResultCallback<User> callback) {
        RequestParams params = new RequestParams();
        try {
            // The file is attached before any request is built, so a missing path reaches the
            // caller through onError2 and nothing is sent.
            params.put("file", new File(path));
        } catch (FileNotFoundException e) {
            callback.onError2(1280, e.getMessage());
            return;
        }
        HttpRequest<User> request = new HttpRequest<User>(context);
        request.setResultCallback(keepCurrent(callback));
        request.post4("users/avatar", params, User.class);
    }

    /**
     * On success, the reply first becomes the signed-in user in the application object and is then
     * handed to the caller; errors pass through unchanged.
     */
    private HttpRequest.ResultCallback<User> keepCurrent(final HttpRequest.ResultCallback<User> callback) {
        return new HttpRequest.ResultCallback<User>() {
            @Override
            public void onSuccess2(User user) {
                YodooApplication.getInstance().setUser(user);
                callback.onSuccess2(user);
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                callback.onError2(errorCode, errorMsg);
            }
        };
    }

    private static User find(Collection<User> users, String key) {
        for (User user : users) {
            if (matches(user, key)) {
                return user;
            }
        }
        return null;
    }

    private static boolean matches(User user, String key) {
        // Compares the key with the chat id, the numeric id as text and the account, in that
        // order; the key must not be null.
        return user != null && (key.equals(user.getEasemobId()) || key.equals(String.valueOf(user.getId()))
                || key.equals(user.getAccount()));
    }
}
