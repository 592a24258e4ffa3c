// Stand-in for Alipay's share SDK (the Alipay app is not on this device): the handle to Alipay.
package com.alipay.share.sdk.openapi;

public interface IAPApi {
    boolean isZFBAppInstalled();
}
