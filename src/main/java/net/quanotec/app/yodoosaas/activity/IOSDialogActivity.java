/*
 * Shows a modal dialog that has one update button and a version prompt, as soon as the activity is
 * created. The boolean intent extra "isLoginActivity" decides what the button does. When it is
 * true, the button only opens the app market. Otherwise the button clears the task of the
 * registered MainActivity, opens the market, and finishes every registered activity that is not a
 * LoginActivity. Back presses and outside taps are disabled, so the button is the only way out of
 * the dialog.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.yodoo.crec.android.R;

import java.util.Map;

import net.quanotec.app.base.manager.ActivityHolder;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.view.IOSDialog;

public class IOSDialogActivity extends Activity implements DialogInterface.OnDismissListener {

    private IOSDialog dialog;
    /**
     * Read once in onCreate before the dialog is built; it stays false when there is no intent or
     * no extra.
     */
    private boolean isLoginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ios_dialog);

        Intent intent = getIntent();
        if (intent != null) {
            isLoginActivity = intent.getBooleanExtra("isLoginActivity", false);
        }

        showDialog(savedInstanceState);
    }

    public void showDialog(Bundle savedInstanceState) {
        dialog = new IOSDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        // Both switches are off, so neither an outside tap nor back can dismiss the prompt.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setButton(R.string.lable_update, clickListener);
        dialog.setMessage(R.string.toast_app_version_prompt);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (isLoginActivity) {
                    openAppMarket();
                } else {
                    // The registry is keyed by simple class name, so this is null when no
                    // MainActivity is registered; in that case this branch does not open the
                    // market.
                    final BaseActivity mainActivity = (BaseActivity) ActivityHolder.ActivityRegistry.activities.get
                            (MainActivity.class.getSimpleName());
                    if (mainActivity != null) {
                        ActivityUtils.clearTask(mainActivity);
                        openAppMarket();
                    }
                    //finish掉除登录页的其他Activity
                    Map<String, Activity> activities = ActivityHolder.ActivityRegistry.activities;
                    // Each non-null registered activity that is not a LoginActivity is finished,
                    // which leaves only login screens alive.
                    for (String key : activities.keySet()) {
                        Activity activity = activities.get(key);
                        if (activity != null) {
                            if (!(activity instanceof LoginActivity)) {
                                activity.finish();
                            }
                        }
                    }
                }
            }
        }
    };

    private void openAppMarket() {
        try {
            // The first argument is the package to show and the second is the market app to
            // prefer; finish runs only if openMarket returns without throwing, otherwise the
            // dialog stays up.
            AppUtils2.openMarket(this, "com.yodoo.fkb.saas.android", "com.tencent.android.qqdownloader");
            IOSDialogActivity.this.finish();
        } catch (Exception e) {

        }
    }

}
