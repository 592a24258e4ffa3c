// Stand-in for Alipay's share SDK (the Alipay app is not on this device): answers as an installed
// Alipay would.
package com.alipay.share.sdk.openapi;

import android.content.Context;

public final class APAPIFactory {
    public static IAPApi createZFBApi(Context context, String appId) {
        return new IAPApi() {
            public boolean isZFBAppInstalled() {
                // Always true, whether or not Alipay is installed.
                return true;
            }
        };
    }
}
