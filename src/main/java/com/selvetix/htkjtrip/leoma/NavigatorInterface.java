/*
 * Navigation contract: create a WebView fragment, or navigate to one described by a
 * FragmentNaviModel.
 */
package com.selvetix.htkjtrip.leoma;

import android.support.v4.app.Fragment;

import com.selvetix.htkjtrip.leoma.model.FragmentNaviModel;

public interface NavigatorInterface {

    //生成WebView实例
    public Fragment generateWebView();

    //跳转到webview
    public void navigation(final FragmentNaviModel itemData);

}
