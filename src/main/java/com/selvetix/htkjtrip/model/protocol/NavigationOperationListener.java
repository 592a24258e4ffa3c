/*
 * Receives taps on the navigation bar's back, close, home, share, refresh and open-URL buttons.
 */
package com.selvetix.htkjtrip.model.protocol;

public interface NavigationOperationListener {

    void onClickBackButton();

    void onClickCloseButton();

    void onClickHomeButton();

    void onClickShareButton();

    void onClickRefreshButton();

    void onClickOpenUrlButton();
}
