/*
 * In every call PermissionUtil makes, the denied list is empty exactly when allGranted is true.
 */
package com.selvetix.htkjtrip.corpfoundation.permission;

import java.util.List;

/** Outcome of a permission request: whether all were granted, and the ones refused. */
public interface IPermissionCallBack {

    void onPermissionsGranted(boolean allGranted, List<String> deniedPermissions);
}
