/*
 * Asks for external storage read and write permissions through EasyPermissions as soon as it is
 * created, reports the result through the static permissionCallback, and then closes itself. When
 * both are already granted it calls onGranted and finishes without prompting. Otherwise the system
 * result passes through onRequestPermissionsResult into EasyPermissions, which calls
 * onPermissionsGranted or onPermissionsDenied.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.alvoria.phone.utils.ActivityLifecycleHelper;
import com.mideto.ulink.poc.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class AndroidOPermissionActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    /**
     * Static and assigned from outside, so it is shared by all instances and outlives each one;
     * when it is null, every path simply finishes.
     */
    public static ActivityLifecycleHelper.PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestStoragePermission();
    }

    public void requestStoragePermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            // Have permission, do the thing!
            if(permissionCallback != null) permissionCallback.onGranted();
            finish();
        } else {
            // Request code 2 is the only code the two callbacks respond to. The rationale string
            // is shown when the system asks for an explanation.
            EasyPermissions.requestPermissions(this, getString(R.string.storage_rationale), 2, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions matches the grant results to the request and calls back into this
        // activity's PermissionCallbacks methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 2) {
            if(permissionCallback != null) permissionCallback.onGranted();
            finish();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 2) {
            // Denial is reported to the callback and the screen closes, so the caller never stays
            // blocked on this activity.
            if(permissionCallback != null) permissionCallback.onDenied();
            finish();
        }
    }
}
