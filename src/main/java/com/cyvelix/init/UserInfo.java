/*
 * A serializable holder of the user's app id, contact details, device token and verification
 * priority, with public fields and read-only getters.
 */
package com.cyvelix.init;

import java.io.Serializable;

/** The help-desk user the SDK requests are sent for. */
public class UserInfo implements Serializable {
    public String appId;
    public String email;
    public String phone;
    public String name;
    public String deviceToken;
    /**
     * May be null, since no default is set here.
     */
    public VerifyPriorityType verifyPriorityType;

    public String getAppId() {
        return appId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public VerifyPriorityType getVerifyPriorityType() {
        return verifyPriorityType;
    }
}
