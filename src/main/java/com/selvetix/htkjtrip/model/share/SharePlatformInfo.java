/*
 * Data holder for one share platform entry: logo URL, name, API string and a platform code.
 * getPlatform rewrites the stored code from a 0 to 7 numbering to the matching ShareType value and
 * returns it.
 */
package com.selvetix.htkjtrip.model.share;

import com.selvetix.htkjtrip.share.ShareType;

public class SharePlatformInfo {
    private String logoUrl;
    private int platform;
    private String platformName;
    private String shareApi;

    /**
     * Codes outside 0 to 7 are returned unchanged. Because the field is overwritten, a later call
     * maps the already converted value again: 0 becomes WeixinFriend's value, and if that value
     * lies in 0 to 7, a second call maps it once more.
     */
    private int convertPlatform() {
        switch (this.platform) {
            case 0:
                this.platform = ShareType.ShareTypeWeixinFriend.getValue();
                break;
            case 1:
                this.platform = ShareType.ShareTypeSinaWeibo.getValue();
                break;
            case 2:
                this.platform = ShareType.ShareTypeWeixinCircle.getValue();
                break;
            case 3:
                this.platform = ShareType.ShareTypeQQ.getValue();
                break;
            case 4:
                this.platform = ShareType.ShareTypeSMS.getValue();
                break;
            case 5:
                this.platform = ShareType.ShareTypeCopy.getValue();
                break;
            case 6:
                this.platform = ShareType.ShareTypeEmail.getValue();
                break;
            case 7:
                this.platform = ShareType.ShareTypeWXWork.getValue();
                break;
        }
        return this.platform;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    /**
     * Mutates state: setPlatform stores the raw code, and the first getPlatform converts it in
     * place.
     */
    public int getPlatform() {
        this.platform = convertPlatform();
        return this.platform;
    }

    public String getPlatformName() {
        return this.platformName;
    }

    public String getShareApi() {
        return this.shareApi;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setShareApi(String shareApi) {
        this.shareApi = shareApi;
    }

    public SharePlatformInfo() {
    }
}
