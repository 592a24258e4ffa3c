/*
 * Single callback fired when a loading view reports a timeout.
 */
package com.selvetix.htkjtrip.model.protocol;

public interface OnLoadingViewListener {

    void onTimeOut();
}
