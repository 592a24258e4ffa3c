package com.cyvelix.config.api;

/** Button clicks of a user-defined dialog. */
public interface DialogBtnClickCallBack {
    void onPositiveBtnClick();

    void onNegativeBtnClick();
}
