/*
 * Stand-in for the runtime-permission helper library that the app imports
 * (com.nabinbhandari.android.permissions), which no registry here serves. Only the members the app
 * calls, written from its callers: check the permissions, ask for the missing ones, then call back.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class Permissions {

    /**
     * Calls handler.onGranted() at once when every permission is held; otherwise asks for them in
     * PermissionsActivity, which calls back. rationale and options are not used by this stand-in.
     */
    public static void check(Context context, String[] permissions, String rationale, Object options, PermissionHandler handler) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            handler.onGranted();
            return;
        }
        PermissionsActivity.handler = handler;
        context.startActivity(new Intent(context, PermissionsActivity.class)
                .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
