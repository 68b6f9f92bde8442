/*
 * On a token-expiry broadcast, logs the user out and sends them to the login screen in a fresh
 * task, passing "Reason" as an extra.
 */
package com.alvoria.phone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cm.model.UlinkError;

import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.UserSession;

import app.callback.ResultCallback;

/**
 * 用户token过期
 */
public class TokenExpireReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logDebug("TokenExpireReceiver", "收到Token过期广播");
        // Both callbacks are empty, so the logout outcome is ignored, and the login screen is
        // opened right away without waiting for logout to finish.
        UserSession.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {

            }

            @Override
            public void onError(UlinkError ulinkError) {

            }
        });
        Intent forceToLogin = new Intent(context, LoginActivity.class);
        // CLEAR_TASK removes the screens of the expired session, so Back cannot return to them.
        forceToLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        forceToLogin.putExtra("Reason", "登录过期");
        context.startActivity(forceToLogin);
    }
}
