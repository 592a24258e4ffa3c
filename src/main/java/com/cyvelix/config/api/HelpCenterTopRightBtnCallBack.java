package com.cyvelix.config.api;

import android.app.Activity;

/** Replaces the help center's top-right "contact us" action. */
public interface HelpCenterTopRightBtnCallBack {
    void onTopRightBtnClick(Activity activity);
}
