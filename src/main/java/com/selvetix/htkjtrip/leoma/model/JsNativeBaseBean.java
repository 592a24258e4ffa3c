/*
 * Bridge answer pairing a Status with any data payload; status can be set but is never read here.
 */
package com.selvetix.htkjtrip.leoma.model;

/** A bridge answer to the page: status and data. */
public class JsNativeBaseBean {
    private Status status;
    private Object data;

    public void setStatus(Status status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
