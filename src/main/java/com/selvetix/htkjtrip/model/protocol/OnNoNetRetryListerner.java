/*
 * Single retry callback, fired by the retry action of a no-network view.
 */
package com.selvetix.htkjtrip.model.protocol;

public interface OnNoNetRetryListerner {
    void onRetry();
}
