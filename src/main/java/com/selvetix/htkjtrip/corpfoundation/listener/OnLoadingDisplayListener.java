package com.selvetix.htkjtrip.corpfoundation.listener;

/**
 * describe：loading监听器
 */

public interface OnLoadingDisplayListener {

    /**
     * describe：展示loading
     */
    void displayLoading(long delay);

    /**
     * describe：隐藏loading
     */
    void hideLoading(long delay);
}
