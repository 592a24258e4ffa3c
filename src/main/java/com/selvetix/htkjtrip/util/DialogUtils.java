/*
 * Builds two ConfirmDialog prompts whose texts come from MyContextWrapper. The exit prompt closes
 * the given activity, and those below it in its task, only on confirm; back or outside taps just
 * dismiss it. The location prompt appears on the current activity and can be closed only through
 * its buttons. It reports the choice on the default EventBus as a ReLocateEvent.
 */
package com.selvetix.htkjtrip.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.model.event.debug.ReLocateEvent;
import com.selvetix.htkjtrip.ui.widget.ConfirmDialog;
import com.yodoo.crec.android.R;

import org.greenrobot.eventbus.EventBus;

/** The portal's confirm dialogs: leaving the app, and turning location on. */
public class DialogUtils {
    public static void showConfirmExitAppDialog(final Activity activity) {
        // A null activity shows nothing.
        if (activity == null) {
            return;
        }
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setMessage(MyContextWrapper.getContextWrapper().getString(R.string.corp_exit_app_tips));
        builder.setPositiveButton(MyContextWrapper.getContextWrapper().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityUtils.exitApp(activity);
            }
        });
        builder.setNegativeButton(MyContextWrapper.getContextWrapper().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ConfirmDialog dialog = builder.createConfirm();
        dialog.setCancelable(true);
        dialog.show();
    }

    /** Asks to turn location on; the answer goes out as a ReLocateEvent (true: locate again). */
    public static void showLocationTipsDialog() {
        final Activity activity = CorpEngine.currentActivity();
        // Returns without posting any event when there is no current activity, so subscribers get
        // no answer in that case.
        if (activity == null) {
            return;
        }
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setMessage(MyContextWrapper.getContextWrapper().getString(R.string.corp_location_tips));
        builder.setPositiveButton(MyContextWrapper.getContextWrapper().getString(R.string.corp_go_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                // Posted right after the settings screen is started, before the user has changed
                // anything there.
                EventBus.getDefault().post(new ReLocateEvent(true));
            }
        });
        builder.setNegativeButton(MyContextWrapper.getContextWrapper().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventBus.getDefault().post(new ReLocateEvent(false));
            }
        });
        ConfirmDialog dialog = builder.createConfirm();
        // Not cancelable, so back or outside taps cannot close it without an answer being posted.
        dialog.setCancelable(false);
        dialog.show();
    }
}
