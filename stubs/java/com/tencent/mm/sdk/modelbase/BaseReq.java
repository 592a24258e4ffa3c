// Stand-in for WeChat's share SDK (the WeChat app is not on this device): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
