/*
 * Static helper that checks the permission set once and asks the user for it.
 * REQUEST_INITFILEPERMISSIONS links the request to its answer. The request method sends the
 * request with this code, and the result method only acts when it gets the same code back.
 */
package com.evnedor.wificam.ui.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BasePermissionsActivityPermissionsDispatcher {
    private static final String[] PERMISSION_INITFILEPERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};
    private static final int REQUEST_INITFILEPERMISSIONS = 0;

    private BasePermissionsActivityPermissionsDispatcher() {
    }

    static void initFilePermissionsWithPermissionCheck(BasePermissionsActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INITFILEPERMISSIONS)) {
            target.initFilePermissions();
        } else {
            // Asking is asynchronous. The answer reaches the activity's onRequestPermissionsResult
            // and then the method below.
            ActivityCompat.requestPermissions(target, PERMISSION_INITFILEPERMISSIONS, REQUEST_INITFILEPERMISSIONS);
        }

    }

    static void onRequestPermissionsResult(BasePermissionsActivity target, int requestCode, int[] grantResults) {
        // A request code that does not match, or grant results that fail verifyPermissions, such
        // as a denial, leave initFilePermissions uncalled.
        if (requestCode == REQUEST_INITFILEPERMISSIONS && PermissionUtils.verifyPermissions(grantResults)) {
            target.initFilePermissions();
        }

    }
}
