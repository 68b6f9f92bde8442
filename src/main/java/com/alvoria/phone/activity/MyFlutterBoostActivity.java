/*
 * Hosts Flutter pages in the FlutterBoost container and adds window behavior of its own:
 * screenshot blocking, a watermark and a dark status bar font. The watermark is drawn once at
 * creation from the stored config. It is drawn again each time a WaterMarkConfig event is posted
 * while the activity is registered with EventBus, which is between onCreate and onDestroy.
 */
package com.alvoria.phone.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alvoria.phone.model.WaterMarkConfig;
import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.PageTrack;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.WatermarkBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageTrack
public class MyFlutterBoostActivity extends FlutterBoostActivity {
    /**
     * Runs on the main thread for each posted config. Nothing is drawn when the config says not to
     * show the watermark or there is no user name. The color string must be one that
     * Color.parseColor accepts, or it throws IllegalArgumentException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWaterMark(WaterMarkConfig waterMarkConfig) {
        if (waterMarkConfig.isShow() && !TextUtils.isEmpty(UserSession.getUlinkName())) {
            // The watermark text is the user name, a space, and today's date in yyyy-MM-dd form.
            String content = UserSession.getUlinkName() + " " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            WatermarkBuilder.builder().text(content).degree(waterMarkConfig.getDegree()).color(Color.parseColor(waterMarkConfig.getColor())).font(waterMarkConfig.getFont()).show(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window when the feature is
        // disabled.
        if (!AppFeatureUtil.isScreenShotEnabled(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        /*添加水印*/
        WaterMarkConfig waterMarkConfig = MmkvStore.getParcelable("watermark_config", WaterMarkConfig.class);
        // The stored config may be absent, so it is null-checked before use.
        if (waterMarkConfig != null && waterMarkConfig.isShow() && !TextUtils.isEmpty(UserSession.getUlinkName())) {
            String content = UserSession.getUlinkName() + " " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            WatermarkBuilder.builder().text(content).degree(waterMarkConfig.getDegree()).color(Color.parseColor(waterMarkConfig.getColor())).font(waterMarkConfig.getFont()).show(this);
        }
        // Registered after the first watermark is drawn, so events only update it. onDestroy
        // unregisters the activity to stop deliveries to it once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Reapplied on every resume so the status bar keeps dark icons when the user returns to
        // this screen.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }
}
