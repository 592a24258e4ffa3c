/*
 * Asks for the runtime permissions that are not yet granted and reports each outcome through one
 * IPermissionCallBack. requestPermissions first filters out granted permissions. It answers at
 * once when nothing is missing, when the API level has no runtime permissions, or when the
 * activity is finishing. Otherwise it shows a rationale dialog or goes straight to a request. The
 * request runs through a view-less RequestFragment added to the activity, which receives the
 * system result, builds the denied list and removes itself.
 */
package com.selvetix.htkjtrip.corpfoundation.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.ui.widget.ConfirmDialog;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions from any activity and reports the outcome to the callback. When
 * the system says an explanation is due, the rationale of the given types is shown first.
 */
public class PermissionUtil {
    private static final String FRAGMENT_TAG = "corp_permission_request";
    /**
     * Lets the fragment ignore results that belong to any other request code.
     */
    private static final int REQUEST_CODE = 0x5A1;

    public static void requestPermissions(Activity activity, IPermissionCallBack callBack,
                                          RationaleType[] rationaleTypes, String[] permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Example: with one of two permissions missing on an older API level, the callback gets
        // false and that one permission, with no prompt.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23 || activity.isFinishing()) {
            if (callBack != null) {
                callBack.onPermissionsGranted(missing.isEmpty(), missing);
            }
            return;
        }
        boolean explain = false;
        for (String permission : missing) {
            // One permission that needs an explanation is enough to show the rationale for the
            // whole request.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                explain = true;
            }
        }
        // Without rationale types, the request goes ahead even when an explanation is due.
        if (explain && rationaleTypes != null && rationaleTypes.length > 0) {
            showRationale(activity, callBack, rationaleTypes, missing);
        } else {
            request(activity, callBack, missing);
        }
    }

    private static void showRationale(final Activity activity, final IPermissionCallBack callBack,
                                      RationaleType[] rationaleTypes, final List<String> missing) {
        StringBuilder message = new StringBuilder();
        // Each type's text comes from the app-language context, one per line, in the order given.
        for (RationaleType type : rationaleTypes) {
            if (message.length() > 0) {
                message.append("\n");
            }
            message.append(MyContextWrapper.getContextWrapper().getString(type.message));
        }
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setMessage(message.toString());
        builder.setPositiveButton(MyContextWrapper.getContextWrapper().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The request starts only after the dialog is dismissed, so the system prompt
                // follows it.
                request(activity, callBack, missing);
            }
        });
        builder.setNegativeButton(MyContextWrapper.getContextWrapper().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callBack != null) {
                    // Cancelling reports every missing permission as denied without asking the
                    // system.
                    callBack.onPermissionsGranted(false, missing);
                }
            }
        });
        ConfirmDialog dialog = builder.createConfirm();
        // Not cancelable, so a back press or an outside tap cannot close the dialog without one of
        // the two answers.
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void request(Activity activity, IPermissionCallBack callBack, List<String> missing) {
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        // The callback and permissions live only in fields, not in the fragment's arguments, so a
        // fragment the system restores has neither.
        fragment.callBack = callBack;
        fragment.permissions = missing.toArray(new String[missing.size()]);
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state, where commit would throw.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** A view-less fragment that asks once and receives the system's answer. */
    public static class RequestFragment extends Fragment {
        IPermissionCallBack callBack;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system without its request: nothing to ask.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // When the result array is shorter than the permissions array, the unmatched
                // permissions count as denied.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (permissions.length == 0) {
                // The system gives an empty permissions array when the request was interrupted; in
                // that case every requested permission counts as denied.
                denied.addAll(Arrays.asList(this.permissions));
            }
            if (callBack != null) {
                callBack.onPermissionsGranted(denied.isEmpty(), denied);
            }
            // The fragment removes itself after answering, so a finished request leaves nothing
            // attached to the activity.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
