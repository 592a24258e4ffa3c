package com.cyvelix.config.api;

import android.app.Activity;

/** Builds a custom search view for the help center screens. */
public interface HelpCenterAddSearchViewCallBack {
    void addUserFieldSearchView(Activity activity, AddSearchViewCallBack callBack);
}
