// Stand-in for the iFlytek speech SDK (the speech cloud can't be had): told when the engine is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
