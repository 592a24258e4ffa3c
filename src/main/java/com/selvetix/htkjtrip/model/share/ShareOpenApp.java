/*
 * Data holder for opening a share on one platform, carrying the share content and an integer
 * platform code. getShareType maps that code to a ShareType without changing the field.
 */
package com.selvetix.htkjtrip.model.share;

import com.selvetix.htkjtrip.share.ShareType;

public class ShareOpenApp {
    private String maskMethod;
    /**
     * Raw platform code as set; read it through getShareType to get the enum.
     */
    private int platform;
    private String platformName;
    private String shareImg;
    private String shareInfo;
    private String shareTitle;
    private String shareUrl;

    public String getMaskMethod() {
        return this.maskMethod;
    }

    public int getPlatform() {
        return this.platform;
    }

    public String getPlatformName() {
        return this.platformName;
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

    public void setMaskMethod(String maskMethod) {
        this.maskMethod = maskMethod;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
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

    public ShareOpenApp() {
    }

    /**
     * Maps codes 0, 1, 2, 3, 5, 6 and 7 to WeixinFriend, SinaWeibo, WeixinCircle, QQ, Copy, WXWork
     * and SMS; any other code, including 4, falls back to WeixinFriend. This numbering differs
     * from SharePlatformInfo, where 4 is SMS and 7 is WXWork.
     */
    public ShareType getShareType() {
        // Fallback for codes that match no case; e.g. platform 9 yields ShareTypeWeixinFriend.
        ShareType type = ShareType.ShareTypeWeixinFriend;
        switch (this.platform) {
            case 0:
                return ShareType.ShareTypeWeixinFriend;
            case 1:
                return ShareType.ShareTypeSinaWeibo;
            case 2:
                return ShareType.ShareTypeWeixinCircle;
            case 3:
                return ShareType.ShareTypeQQ;
            case 5:
                return ShareType.ShareTypeCopy;
            case 6:
                return ShareType.ShareTypeWXWork;
            case 7:
                return ShareType.ShareTypeSMS;
            default:
                return type;
        }
    }
}
