/*
 * Push registration record of token, identifier, platform and uuid strings, each set by its own
 * setter, with no getters here.
 */
package com.selvetix.htkjtrip.model.dto;

/** The push registration the page binds to the user. */
public class PushToken {
    private String token;
    private String identifier;
    private String platform;
    private String uuid;

    public void setToken(String token) {
        this.token = token;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
