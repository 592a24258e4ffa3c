/*
 * Carries one frame's site string, a Gson JsonObject of data and an inject string; the class is
 * Serializable, but the data object is kept out of serialization.
 */
package com.selvetix.htkjtrip.leoma.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class FrameInfo implements Serializable {

    /**
     * Starts empty rather than null, so a fresh instance's site is not null unless null is set.
     */
    private String site = "";
    /**
     * Transient, so Java serialization and Gson's default settings both skip it and a copied frame
     * arrives with null data.
     */
    private transient JsonObject data;
    private String injectSiteData;

    public JsonObject getData() {
        return data;
    }

    public String getInjectSiteData() {
        return injectSiteData;
    }

    public String getSite() {
        return site;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public void setInjectSiteData(String injectSiteData) {
        this.injectSiteData = injectSiteData;
    }

    public void setSite(String site) {
        this.site = site;
    }

    @Override
    public String toString() {
        return "FrameInfo{" +
                "site='" + site + '\'' +
                ", data=" + data +
                ", injectSiteData='" + injectSiteData + '\'' +
                '}';
    }
}
