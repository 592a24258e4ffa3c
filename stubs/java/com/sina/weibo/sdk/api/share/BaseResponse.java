// Stand-in for Weibo's old share API (the Weibo app is not on this device): Weibo's answer.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
