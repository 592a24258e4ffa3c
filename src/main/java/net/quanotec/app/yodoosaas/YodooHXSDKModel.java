/*
 * Persists login data for the chat layer. Username, token, identity user, the serialized User and
 * the country area codes go to the default SharedPreferences under app_pref_* keys. Users,
 * contacts, groups and Easemob users are read through DAOs built on the inherited context. Each
 * save commits synchronously and returns whether the write succeeded. Cleared values are stored as
 * empty strings, and the JSON readers treat an empty value like a missing one and return null.
 */
package net.quanotec.app.yodoosaas;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.db.ChatDatabase;
import net.quanotec.app.yodoosaas.db.CoreDatabase;
import net.quanotec.app.yodoosaas.db.EasemobUserDao;
import net.quanotec.app.yodoosaas.db.GroupDao;
import net.quanotec.app.yodoosaas.db.UserDao;
import net.quanotec.app.yodoosaas.domain.EasemobUser;
import net.quanotec.app.yodoosaas.entity.CountryAreaCode;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.model.DefaultHXSDKModel;
import net.quanotec.app.yodoosaas.util.JsonUtils;

public class YodooHXSDKModel extends DefaultHXSDKModel {

    public YodooHXSDKModel(Context ctx) {
        super(ctx);
    }

    /**
     * Each loader builds a fresh DAO on the inherited context and returns its result directly.
     */
    public Map<String, EasemobUser> loadEasemobUsers() {
        EasemobUserDao dao = new EasemobUserDao(context);
        return dao.getContacts();
    }

    /**
     * Closes both database singletons and leaves the preferences untouched.
     */
    public void clearDatabases() {
        ChatDatabase.getInstance().closeDatabase();
        CoreDatabase.getInstance().closeDatabase();
    }

    public boolean saveUsername(String username) {
        // commit() writes synchronously on the calling thread and returns false if the write
        // fails.
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_pref_username", username).commit();
    }

    /**
     * Returns null only when no username has ever been saved.
     */
    public String getUsername() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_username", null);
    }

    public String getPassword() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_password", null);
    }

    public boolean saveUser(User user) {
        // A null user is stored as an empty string, which getUser reads back as null.
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_pref_user", user != null ? JsonUtils.toJson(user) : "").commit();
    }

    public User getUser() {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_user", null);
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json, User.class);
        }
        return null;
    }

    public boolean saveToken(String token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Clearing the token also clears the identity user. Both are then stored as empty strings,
        // so getToken returns an empty string; it returns null only if no token was ever saved.
        if (TextUtils.isEmpty(token)) {
            token = "";
            // The identity user is committed through its own editor before the token write below.
            saveIdentityUser(null);
        }
        return editor.putString("app_pref_token", token).commit();
    }

    public String getToken() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_token", null);
    }

    public Map<String, Group> loadGroups() {
        GroupDao dao = new GroupDao(context);
        return dao.getGroups();
    }

    public Map<String, User> loadUsers() {
        UserDao dao = new UserDao(context);
        return dao.getUsers();
    }

    public Map<String, User> loadContacts() {
        UserDao dao = new UserDao(context);
        return dao.getContactUsers();
    }

    public boolean saveIdentityUser(String username) {
        // Null and empty usernames are both stored as an empty string.
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_pref_identity_user", TextUtils.isEmpty(username) ? "" : username).commit();
    }

    public String getIdentityUser() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_identity_user", null);
    }

    public boolean saveCountryAreaCodes(List<CountryAreaCode> areaCodeList) {
        // A null list is stored as an empty string, which getCountryAreaCodes treats as absent.
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_pref_country_areacode", areaCodeList != null ? JsonUtils.toJson(areaCodeList) : "").commit();

    }

    public List<CountryAreaCode> getCountryAreaCodes() {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_country_areacode", null);
        // An empty string marks a cleared list. A TypeToken gives Gson the List<CountryAreaCode>
        // element type so the elements are not left as generic maps.
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<CountryAreaCode>>() {
            }.getType();
            return JsonUtils.fromJson(json, type);
        }
        return null;
    }

}
