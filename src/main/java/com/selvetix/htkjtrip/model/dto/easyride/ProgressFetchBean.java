/*
 * Pairs a URL string with an untyped Object payload; both start null. toString joins them,
 * printing data through its own toString, or as null.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

public class ProgressFetchBean {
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
        return "ProgressFetchBean{" + "url='" + url + '\'' + ", data=" + data + '}';
    }
}
