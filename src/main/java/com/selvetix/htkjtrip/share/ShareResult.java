/*
 * Outcomes reported to share result listeners, each with a fixed int code, from 0 for none to 4
 * for parameter error.
 */
package com.selvetix.htkjtrip.share;

/**
 * 分享返回结果,如果是成功、失败、取消是由对应的通道回传的
 */
public enum ShareResult {
    CTShareResultNone(0),
    CTShareResultSuccess(1),
    CTShareResultFail(2),
    CTShareResultCancel(3),
    CTShareResultParamError(4);

    private int value = 0;

    private ShareResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
