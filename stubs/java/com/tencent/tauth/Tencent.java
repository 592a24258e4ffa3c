// Stand-in for the QQ SDK (the QQ app is not on this device): answers as an installed QQ would,
// completing every share it is handed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Calls onComplete at once, where QQ's SDK opens QQ first.
        if (listener != null) {
            listener.onComplete(new JSONObject());
        }
    }
}
