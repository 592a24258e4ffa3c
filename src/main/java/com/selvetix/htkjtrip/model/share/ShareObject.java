/*
 * Data holder for a share request: title, text, image, URL, target platform list, and flags for
 * showing and hiding. Each field is set through its own setter, so any field left unset stays
 * null, false or zero, except hideStatus, which starts at 100.
 */
package com.selvetix.htkjtrip.model.share;

import java.util.ArrayList;

public class ShareObject {
    private String appNotInstalled;
    private int hideStatus = 100;
    private String maskMethod;
    /**
     * Each SharePlatformInfo converts its own platform code when getPlatform is read.
     */
    private ArrayList<SharePlatformInfo> platforms;
    private String shareImg;
    private String shareInfo;
    private String shareTitle;
    private String shareUrl;
    private boolean show;

    public String getAppNotInstalled() {
        return this.appNotInstalled;
    }

    public int getHideStatus() {
        return this.hideStatus;
    }

    public String getMaskMethod() {
        return this.maskMethod;
    }

    /**
     * Returns the stored list itself, so changes made by the caller also change this object.
     */
    public ArrayList<SharePlatformInfo> getPlatforms() {
        return this.platforms;
    }

    public String getShareImg() {
        return this.shareImg;
    }

    public String getShareInfo() {
        return this.shareInfo;
    }

    public String getShareTitle() {
        return this.shareTitle;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public boolean isShow() {
        return this.show;
    }

    public void setAppNotInstalled(String appNotInstalled) {
        this.appNotInstalled = appNotInstalled;
    }

    public void setHideStatus(int hideStatus) {
        this.hideStatus = hideStatus;
    }

    public void setMaskMethod(String maskMethod) {
        this.maskMethod = maskMethod;
    }

    public void setPlatforms(ArrayList<SharePlatformInfo> platforms) {
        this.platforms = platforms;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public ShareObject() {
    }
}
