/*
 * Pairs a URL string with an untyped data payload, the same shape as ProgressFetchBean. data is
 * declared Object, so callers must cast it, and toString prints it through its own toString, or as
 * null.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

public class ProgressCancelBean {
    private String url;
    private Object data;

    public Object getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "ProgressCancelBean{" +
                "url='" + url + '\'' +
                ", data=" + data +
                '}';
    }
}
