/*
 * Posted to the UI thread; forwards the target and media flags held by a PermissionCallback to
 * showCallerNameDialog.
 */
package com.alvoria.phone.activity;

class ShowCallerNameRunnable implements Runnable {
    final PermissionCallback permissionCallback;

    ShowCallerNameRunnable(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Override
    public void run() {
        permissionCallback.activity.showCallerNameDialog(permissionCallback.target, permissionCallback.audioOn, permissionCallback.videoOn);
    }
}
