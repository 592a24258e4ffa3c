// Stand-in for Alibaba Cloud push (the push cloud can't be had): the push channel of this device.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void setDebug(boolean debug);

    void register(Context context, CommonCallback callback);

    String getDeviceId();
}
