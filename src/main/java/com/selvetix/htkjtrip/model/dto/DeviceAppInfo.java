/*
 * Holds four strings describing the app and the device: app_identifier, app_version, platform and
 * os_version. Each is read and written through an accessor named after the underscore field. There
 * is no validation, and every field is null until set.
 */
package com.selvetix.htkjtrip.model.dto;

public class DeviceAppInfo {
    private String app_identifier;
    private String app_version;
    private String platform;
    private String os_version;

    public String getApp_identifier() {
        return app_identifier;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getPlatform() {
        return platform;
    }

    public void setApp_identifier(String app_identifier) {
        this.app_identifier = app_identifier;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
