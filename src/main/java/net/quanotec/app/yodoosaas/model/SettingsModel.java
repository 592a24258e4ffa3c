/*
 * Three notification switches live in the given SharedPreferences under fixed keys, and each reads
 * as true until it is set. Every setter writes its key at once with apply, so later reads see the
 * value immediately while the disk write happens in the background.
 */
package net.quanotec.app.yodoosaas.model;

import android.content.SharedPreferences;

/**
 * 新消息通知设置，改动即保存
 */
public class SettingsModel {

    private final SharedPreferences prefs;

    public SettingsModel(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isReceiveNotify() {
        // Default true with no stored value, as for the detail and tone switches.
        return prefs.getBoolean("receive_notify", true);
    }

    public void setReceiveNotify(boolean receiveNotify) {
        prefs.edit().putBoolean("receive_notify", receiveNotify).apply();
    }

    /** Turns all new-message notifications on or off: the receive-notify switch. */
    public void setNotifyEnabled(boolean enabled) {
        setReceiveNotify(enabled);
    }

    public boolean isMessageDetail() {
        return prefs.getBoolean("message_detail", true);
    }

    public void setMessageDetail(boolean messageDetail) {
        prefs.edit().putBoolean("message_detail", messageDetail).apply();
    }

    public boolean isMessageTone() {
        return prefs.getBoolean("message_tone", true);
    }

    public void setMessageTone(boolean messageTone) {
        prefs.edit().putBoolean("message_tone", messageTone).apply();
    }
}
