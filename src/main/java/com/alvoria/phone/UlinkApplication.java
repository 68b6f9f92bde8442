/*
 * Sets up the process before the first screen, and the steps run in order. First it stores the
 * context and starts MMKV. Next it applies the saved language. Then it points the crypto settings
 * and the HTTP client at the VMS address from Config and gives the client a token supplier. After
 * that it registers the receiver that reacts to the expiry broadcast. Last it adds two lifecycle
 * observers: KilledAppRestarter, and a counter of started activities.
 */
package com.alvoria.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.alvoria.phone.broadcast.TokenExpireReceiver;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.AppLocaleUtils;
import com.alvoria.phone.utils.KilledAppRestarter;
import com.alvoria.phone.utils.LanguageUtils;
import com.mideto.base.AppContextHolder;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient2;
import com.tencent.mmkv.MMKV;

/**
 * The manifest's application: sets up storage, the app's language, the HTTP layer and the
 * session-expiry receiver before the first screen, and counts the visible activities.
 */
public class UlinkApplication extends Application {
    /** True in a new process until SplashActivity runs (KilledAppRestarter). */
    public static boolean isKilled = true;
    /** Failed password logins; three or more ask for the swipe captcha. */
    public static int loginFailedCount;
    private static int activityCount;

    /** Activities between onStart and onStop. */
    public static int getActivityCount() {
        return activityCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are reset on every process start, so isKilled is true until the splash
        // screen clears it, and the count starts at zero.
        isKilled = true;
        activityCount = 0;
        AppContextHolder.setContext(this);
        // MMKV must be initialised before any MMKV store is opened, so this comes ahead of the
        // language and the Config lookups below.
        MMKV.initialize(this);
        // The language chosen in settings, also for what services and screens outside
        // BaseActivity show (BaseActivity applies it to its own screens).
        LanguageUtils.apply(this, AppLocaleUtils.getLocale(this));
        String vms = Config.getVmsUrl();
        CryptoConfig.setConfigUrl(vms + Config.API_GET_CRYPTO_TYPE);
        HttpClient2.init(vms + Config.API_GET_SYSTEM_TIME);
        // A method reference rather than a value, so the HTTP client reads the current token each
        // time it asks, not the one held at startup.
        HttpClient2.tokenProvider = Config::getVmsToken;
        // AuthExpiryInterceptor broadcasts the package name as action when the token expires.
        IntentFilter filter = new IntentFilter(getPackageName());
        // The flag form exists from API 33, and RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps from reaching the receiver. Older versions only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new TokenExpireReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new TokenExpireReceiver(), filter);
        }
        registerActivityLifecycleCallbacks(new KilledAppRestarter());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The count goes up on start and down on stop, so it is the number of visible
                // activities. For example, starting A and then B and then stopping A leaves 1, and
                // 0 means none is in the foreground.
                activityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
