/*
 * Pairs one Header with one Body for a single tracking record. The constructor creates both, so
 * the delegating methods can use them before any setter runs.
 */
package com.ctrip.ubt.mobile.common;

import java.io.Serializable;
import java.util.List;

public class UBTData implements Serializable {

    private static final long serialVersionUID = 8684954330030395365L;

    private Header header;
    private Body body;

    public UBTData(String type, String version) {
        header = new Header(type, version);
        body = new Body();
    }

    /**
     * The header gets a null type and version, which setHeader(String, String) can fill in later.
     */
    public UBTData() {
        this(null, null);
    }

    public void addBody(Object item) {
        body.addData(item);
    }

    public void addCommon(Object item) {
        header.addCommon(item);
    }

    public Body getBody() {
        return body;
    }

    public Header getHeader() {
        return header;
    }

    public void putBody(List<Object> data) {
        body.setData(data);
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * Updates the existing header in place, whereas setHeader(Header) replaces it.
     */
    public void setHeader(String type, String version) {
        this.header.setType(type);
        this.header.setVersion(version);
    }

    public void setID(long ID) {
        this.body.setID(ID);
    }


}
