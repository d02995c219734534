/*
 * Stand-in for the permission helper library's screen (see Permissions.java): asks the system for
 * the permissions and hands the answer to the waiting PermissionHandler.
 */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static PermissionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionHandler callback = handler;
        handler = null;
        finish();
        if (callback != null) {
            if (denied.isEmpty()) {
                callback.onGranted();
            } else {
                // Every refusal goes straight to onDenied in this stub, with no rationale or
                // settings dialog, unlike the real library, which can also report permanently
                // blocked permissions.
                callback.onDenied(this, denied);
            }
        }
    }
}
