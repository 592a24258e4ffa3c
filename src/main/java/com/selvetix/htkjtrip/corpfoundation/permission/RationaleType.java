/*
 * Names the reasons a permission is asked for; each is tied to a string resource that
 * PermissionUtil reads in the app language for its rationale dialog.
 */
package com.selvetix.htkjtrip.corpfoundation.permission;

import com.yodoo.crec.android.R;

/** Why a permission is asked for; each names the explanation shown before asking again. */
public enum RationaleType {
    LOCATION(R.string.permission_rationale_location),
    CONTACTS(R.string.permission_rationale_contacts),
    STORAGE(R.string.permission_rationale_storage),
    CAMERA(R.string.permission_rationale_camera);

    /**
     * Package-private string resource id.
     */
    final int message;

    RationaleType(int message) {
        this.message = message;
    }
}
