/*
 * Holds the app keys for the WeChat, QQ and Weibo sharing channels.
 */
package com.selvetix.htkjtrip.share;

public class Config {
    public static final String WeChatKey = "YOUR_WECHAT_APP_ID"; // 微信Key
    public static final String QQKey = "YOUR_QQ_APP_ID"; // QQKey
    public static final String WeiboKey = "YOUR_WEIBO_APP_KEY"; // 微博Key
}
