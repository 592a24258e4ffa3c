// Stand-in for the QQ SDK (the QQ app is not on this device): receives QQ's answer to a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
