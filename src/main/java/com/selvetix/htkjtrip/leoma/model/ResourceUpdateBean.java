/*
 * Plain holder for a version string, an api string and a force flag, with no defaults other than
 * null and false.
 */
package com.selvetix.htkjtrip.leoma.model;

public class ResourceUpdateBean {
    private String ver;
    private String api;
    private boolean force;

    public String getApi() {
        return api;
    }

    public String getVer() {
        return ver;
    }

    public boolean isForce() {
        return force;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
