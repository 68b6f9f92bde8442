/*
 * Splash screen that shows a layout and starts the app's startup sequence. If the activity is not
 * the root of its task it finishes at once. Otherwise it runs the signature check and the guard,
 * then hands a callback to StartupManager. On success the splash finishes; on failure it shows the
 * message and stays open. Every key press is consumed.
 */
package com.alvoria.phone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alvoria.phone.StartupManager;
import com.alvoria.phone.utils.SignatureChecker;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.AntiDebugGuard;
import com.mideto.base.http.callback.StringListener;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;


public class SplashActivity extends Activity {

    public void startLogin() {
        // A splash launched into an existing task closes immediately, without running the checks
        // or startup again.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        SignatureChecker.verifySignature(this);
        AntiDebugGuard.startGuard(this);

        StartupManager.getInstance().start(this, new StringListener() {
            @Override
            public void onFailure(int code, String msg) {
                // On failure only a toast appears; the splash stays open.
                ToastUtils.show(SplashActivity.this, msg);
            }

            @Override
            public void onSuccess(String token) {
                // The token is not used here; success only closes the splash.
                SplashActivity.this.finish();
            }
        });
    }

    public void initLayout() {
        setContentView(R.layout.activity_splash);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before startLogin, so it is already in place even if startLogin
        // finishes the activity at once.
        initLayout();
        startLogin();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every keyCode consumes all key presses, so Activity's default key
        // handling does not run.
        return true;
    }

}
