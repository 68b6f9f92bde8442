package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng share's share request: the web page goes to the platform's app as plain text
 * through the system share intent, or fails when that app is not installed.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        callback.onStart(platform);
        if (!UMShareAPI.isInstalled(activity, platform)) {
            callback.onError(platform, new Throwable("app not installed: " + platform.getAppPackage()));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage(platform.getAppPackage()).putExtra(Intent.EXTRA_TEXT, web.toText());
        activity.startActivity(intent);
        // onResult fires as soon as the share intent is started, whereas Umeng reports it after
        // the target app returns.
        callback.onResult(platform);
    }
}
