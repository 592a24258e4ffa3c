/*
 * Carries one interaction request: an interaction mode, an id, a handler name, a callback name, a
 * payload of any type and the raw text; the originating view is held too, but transient.
 */
package com.selvetix.htkjtrip.leoma.model;

import android.view.View;

import java.io.Serializable;

public class LeomaInteractionBean implements Serializable {

    /**
     * Codes for InterAction; InitFrame.generateNativeHandler sets SyncJSCore, and an unset
     * InterAction is 0, which matches none of them.
     */
    public static final int SyncJSCore = 1;
    public static final int AsyncJSCore = 2;
    public static final int AsyncAjax = 3;

    private int InterAction;
    private String UUID;
    /**
     * Transient, so the view is never part of a serialized copy.
     */
    private transient View webView;
    /**
     * Typed Object, so it may hold a String, as generateNativeHandler stores, or any other value;
     * toString prints it through that value's own toString.
     */
    private Object Data;
    private String Handler;
    private String CallBack;
    private String rawData;

    public String getCallBack() {
        return CallBack;
    }

    public Object getData() {
        return Data;
    }

    public String getHandler() {
        return Handler;
    }

    public int getInterAction() {
        return InterAction;
    }

    public String getRawData() {
        return rawData;
    }

    public String getUUID() {
        return UUID;
    }

    public View getWebView() {
        return webView;
    }

    public void setCallBack(String callBack) {
        CallBack = callBack;
    }

    public void setData(Object data) {
        Data = data;
    }

    public void setHandler(String handler) {
        Handler = handler;
    }

    public void setInterAction(int interAction) {
        InterAction = interAction;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setWebView(View webView) {
        this.webView = webView;
    }

    @Override
    public String toString() {
        return "LeomaInteractionBean{" +
                "InterAction=" + InterAction +
                ", UUID=" + UUID +
                ", webView=" + webView +
                ", Data='" + Data + '\'' +
                ", Handler='" + Handler + '\'' +
                ", CallBack='" + CallBack + '\'' +
                '}';
    }
}
