/*
 * Wraps the runtime-permission round trip for phone calls. callPhone either dials or asks for
 * CALL_PHONE. verifyPermissions judges the grant results the activity later receives in
 * onRequestPermissionsResult.
 */
package net.quanotec.app.yodoosaas.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime-permission helpers.
 */
public class PermissionUtils {

    /**
     * Calls the number, or first asks for the phone permission with the given request code.
     */
    public static void callPhone(String number, Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // No call is placed here; the caller has to call callPhone again from
            // onRequestPermissionsResult, with the same request code, once the permission is
            // granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result array counts as denied; the system delivers one when the permission
        // request is cancelled.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
