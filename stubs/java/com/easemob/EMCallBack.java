// Stand-in for the chat SDK's EMCallBack (the chat cloud can't be had): result callback of a chat operation.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
