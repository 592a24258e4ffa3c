/*
 * Answer to the page holding one write-only url string.
 */
package com.selvetix.htkjtrip.model.handler.bean;

/** What an upload handler answers the page: the uploaded file's url. */
public class UploadResult {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
