/*
 * Holds the help-desk host for the whole process as an enum singleton, which NewSDKInterface reads
 * to build every API address, and forwards resource release to HttpRequestManager.
 */
package com.cyvelix.init;

import com.cyvelix.internet.HttpRequestManager;

/** SDK-wide settings: the help-desk address (set by NetCloud.initUserInfo), and the release of the shared network client. */
public enum CYVELIXConfig {
    INSTANCE;

    private static final String DEFAULT_HELP_ADDRESS = "127.0.0.1:8080";

    /**
     * Host and port without a scheme; it keeps the default until setHelpAddress is called.
     */
    private String helpAddress = DEFAULT_HELP_ADDRESS;

    public String getHelpAddress() {
        return helpAddress;
    }

    public void setHelpAddress(String helpAddress) {
        this.helpAddress = helpAddress;
    }

    public void releaseResource() {
        HttpRequestManager.releaseResource();
    }
}
