/*
 * Plain data holder with a getter and setter for each of seven fields and a toString for logging;
 * nothing is validated, derived or defaulted, so each string stays null and priority stays 0 until
 * set.
 */
package com.selvetix.htkjtrip.leoma.model;

public class CorpSite {
    private String manifest;
    private String version;
    private String remoteSite;
    private String site ;
    /**
     * An int, so an unset priority reads as 0 and cannot be told apart from an explicit 0.
     */
    private int priority;
    private String placeHolder;
    private String siteName;

    public String getManifest() {
        return manifest;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public int getPriority() {
        return priority;
    }

    public String getRemoteSite() {
        return remoteSite;
    }

    public String getSite() {
        return site;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getVersion() {
        return version;
    }

    public void setManifest(String manifest) {
        this.manifest = manifest;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRemoteSite(String remoteSite) {
        this.remoteSite = remoteSite;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Lists every field by name; string fields are wrapped in single quotes, so a null one
        // prints as 'null', while priority prints bare.
        return "CorpSite{" +
                "manifest='" + manifest + '\'' +
                ", version='" + version + '\'' +
                ", remoteSite='" + remoteSite + '\'' +
                ", site='" + site + '\'' +
                ", priority=" + priority +
                ", placeHolder='" + placeHolder + '\'' +
                ", siteName='" + siteName + '\'' +
                '}';
    }
}
