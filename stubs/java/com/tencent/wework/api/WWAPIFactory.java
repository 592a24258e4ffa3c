// Stand-in for the WeCom SDK (the WeCom app is not on this device): answers as an installed WeCom
// would, accepting every message.
package com.tencent.wework.api;

import android.content.Context;

import com.tencent.wework.api.model.WWBaseMessage;

public final class WWAPIFactory {
    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            public boolean isWWAppInstalled() {
                return true;
            }

            public boolean isWWAppSupportAPI() {
                return true;
            }

            public boolean registerApp(String schema) {
                return true;
            }

            public boolean openWWApp() {
                return true;
            }

            public boolean sendMessage(WWBaseMessage message) {
                // Returns true without sending, where WeCom's SDK hands the message to WeCom.
                return true;
            }
        };
    }
}
