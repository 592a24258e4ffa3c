/*
 * Broadcast receiver that asks AppUtils to update the network status on every broadcast it
 * receives.
 */
package com.selvetix.htkjtrip.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvetix.htkjtrip.util.AppUtils;

public class NetWorkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.updateNetStatus();
    }
}
