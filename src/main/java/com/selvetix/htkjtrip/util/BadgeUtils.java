/*
 * Pushes an unread count to the launcher badge through a Huawei content provider call, naming this
 * app's launch activity as the badge target.
 */
package com.selvetix.htkjtrip.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvetix.htkjtrip.config.CorpConfig;

/** Sets the number on the app icon of a Huawei launcher; other launchers ignore it. */
public class BadgeUtils {
    public static void setHWBadge(int count) {
        try {
            Context context = CorpConfig.appContext;
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Without a launcher activity there is no class name to send, so nothing is sent.
            if (launch == null || launch.getComponent() == null) {
                return;
            }
            ComponentName component = launch.getComponent();
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", component.getClassName());
            extra.putInt("badgenumber", count);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
