/*
 * Holds an app update notice: whether the update is mandatory, the download address, the version
 * name and a description text. Fields are set and read through plain accessors with no checks. It
 * is Serializable so it can be placed in a Bundle or an Intent.
 */
package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

public class AppUpdateInfo implements Serializable {

    private boolean forceUpdate;
    private String downloadUrl;
    private String versionName;
    private String info;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getInfo() {
        return info;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // String fields are shown in single quotes; a null field prints as 'null'.
        return "AppUpdateInfo{" +
                "forceUpdate=" + forceUpdate +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", versionName='" + versionName + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}
