// Stand-in for the WeCom SDK (the WeCom app is not on this device): a shared link.
package com.tencent.wework.api.model;

public class WWMediaLink extends WWBaseMessage {
    public String thumbUrl;
    public String webpageUrl;
    public String title;
    public String description;
}
