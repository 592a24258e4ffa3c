/*
 * Models a push notification payload and builds it from JSON with Gson, keeping the extra
 * parameters as a raw JsonObject instead of a typed class. toBean and setParams(String) both
 * swallow parse failures, so callers check results for null instead of catching exceptions.
 */
package com.selvetix.htkjtrip.model.dto;

import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class PushObject {
    private String alert;   //消息内容
    private int badge;      //图标脚标数
    private String sound;   //声音文件名
    private int id;         //消息ID
    private JsonObject params;     //消息参数
    private String title;  //消息标题

    /**
     * Returns null when the JSON fails to parse, and Gson also returns null for null or empty
     * input, so callers must null-check the result.
     */
    public static PushObject toBean(String json) {
        PushObject obj = null;
        try {
            Gson gson = new Gson();
            obj = gson.fromJson(json, PushObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getAlert() {
        // Replaces a null or empty alert with an empty string and stores it. This getter therefore
        // never returns null, but it changes the field, and toString then prints an empty alert
        // rather than null.
        if (TextUtils.isEmpty(alert)) {
            alert = "";
        }
        return alert;
    }

    public int getBadge() {
        return badge;
    }

    public int getId() {
        return id;
    }

    public JsonObject getParams() {
        return params;
    }

    public String getSound() {
        return sound;
    }

    public String getTitle() {
        return title;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }

    /**
     * On malformed JSON the error is logged and params keeps its previous value rather than being
     * cleared.
     */
    public void setParams(String paramsJson) {
        try {
            Gson gson = new Gson();
            this.params = gson.fromJson(paramsJson, JsonObject.class);
        } catch (Exception e) {
            LogUtils.logE(e);
        }
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "PushObject{" +
                "alert='" + alert + '\'' +
                ", badge=" + badge +
                ", sound='" + sound + '\'' +
                ", id=" + id +
                ", params=" + params +
                ", title='" + title + '\'' +
                '}';
    }
}
