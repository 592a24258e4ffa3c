// Stand-in for Weibo's old share API (the Weibo app is not on this device): the message to share.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
