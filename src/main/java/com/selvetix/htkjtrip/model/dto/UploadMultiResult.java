/*
 * Reports the outcome of a multi-file upload as a count of failures and an array of URLs, and is
 * Serializable.
 */
package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;

public class UploadMultiResult implements Serializable {

    private int failCount;
    private String[] urls;

    public int getFailCount() {
        return failCount;
    }

    public String[] getUrls() {
        return urls;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }
}
