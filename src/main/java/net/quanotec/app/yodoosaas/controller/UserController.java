package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.CountryAreaCode;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.model.SettingsModel;

/**
 * 登录会话：当前用户、接口令牌和上次登录的账号，保存在本机
 */
public class UserController {

    private static final String PREFS = "user_session";

    private static UserController instance;

    public boolean inCallScreen;

    private SharedPreferences prefs;
    private User user;
    private SettingsModel settings;
    private HttpRequest.ResultCallback requestCallback;

    protected UserController() {
        instance = this;
    }

    public static UserController getInstance() {
        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        settings = new SettingsModel(prefs);
        reload();
    }

    /** Reads the stored user again. */
    public void reload() {
        String json = prefs.getString("user", null);
        user = json == null ? null : new Gson().fromJson(json, User.class);
    }

    public void refreshUser() {
        reload();
    }

    public void syncUserData() {
        reload();
    }

    public boolean isLoggedIn() {
        return user != null && !TextUtils.isEmpty(getPassword());
    }

    /** Ends the session; the last account stays for the login screen. */
    public void logout() {
        setUser(null);
        setPassword(null);
        setUsername(null);
    }

    public User getUser() {
        return user;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        prefs.edit().putString("user", user == null ? null : new Gson().toJson(user)).apply();
    }

    /** The chat id of the logged-in user. */
    public String getUsername() {
        return prefs.getString("username", null);
    }

    public void setUsername(String username) {
        prefs.edit().putString("username", username).apply();
    }

    /** The account last logged in with. */
    public String getToken() {
        return prefs.getString("token", null);
    }

    public void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    /** The token the server gave at login, which the login screens store as the password. */
    public String getPassword() {
        return prefs.getString("password", null);
    }

    public void setPassword(String password) {
        prefs.edit().putString("password", password).apply();
    }

    /** The identity sent with every request: the server's token of this session. */
    public String getIdentityUsername() {
        return getPassword();
    }

    public String getUserListJson() {
        return prefs.getString("user_list", null);
    }

    public void setUserListJson(String json) {
        prefs.edit().putString("user_list", json).apply();
    }

    public List<CountryAreaCode> getCountryAreaCodes() {
        String json = prefs.getString("area_codes", null);
        return json == null ? null : new Gson().<List<CountryAreaCode>>fromJson(json, new TypeToken<List<CountryAreaCode>>() {
        }.getType());
    }

    public void setCountryAreaCodes(List<CountryAreaCode> codes) {
        prefs.edit().putString("area_codes", codes == null ? null : new Gson().toJson(codes)).apply();
    }

    public SettingsModel getSettings() {
        return settings;
    }

    /** Logs out; the callback, when given, hears when it is done. */
    public void setChatCallback(EMCallBack callback) {
        logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void setRequestCallback(HttpRequest.ResultCallback requestCallback) {
        this.requestCallback = requestCallback;
    }
}
