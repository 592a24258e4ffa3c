// Stand-in for the WeCom SDK (the WeCom app is not on this device): the handle to WeCom.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPI {
    boolean isWWAppInstalled();

    boolean isWWAppSupportAPI();

    boolean registerApp(String schema);

    boolean openWWApp();

    boolean sendMessage(WWBaseMessage message);
}
