package com.cyvelix.api;

/** Result of an SDK call, handed back as the server's raw JSON text. */
public interface CallBack {
    void onSuccess(String result);

    void onFailure(String result);
}
