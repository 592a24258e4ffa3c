/*
 * Wraps one AppUpdateInfo in its appUpdate field, which stays null until set.
 */
package com.selvetix.htkjtrip.model.dto;

public class AppVersionBean {
    private AppUpdateInfo appUpdate;

    public AppUpdateInfo getAppUpdate() {
        return appUpdate;
    }

    public void setAppUpdate(AppUpdateInfo appUpdate) {
        this.appUpdate = appUpdate;
    }

    @Override
    public String toString() {
        // Embeds the inner object's own toString, or null.
        return "AppVersionBean{" +
                "appUpdate=" + appUpdate +
                '}';
    }
}
