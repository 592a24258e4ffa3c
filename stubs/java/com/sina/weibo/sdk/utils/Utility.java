// Stand-in for Weibo's old share API utilities (the Weibo app is not on this device).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
