/*
 * Checks, against the app's merged resources and manifest in Robolectric, two things. Resource ids
 * written in code as fixed numbers or held in R classes must still resolve to the expected entry
 * names. The manifest must route the join-meeting action and the SSO browser link to the router
 * activity and expose the downloads folder under the file provider's authority. A failure here
 * points at a renamed resource or a changed manifest entry.
 */
package com.mideto.ulink.poc;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.ui.popup.ArrowDrawableAttrs;
import com.alvoria.phone.model.Constant;
import signin.res.DrawableIds;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestResourcesTest {

    @Test
    public void fixedNumbersInTheCodeNameTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // getResourceEntryName gives the bare entry name without package or type, so a mismatch
        // means the number now points at a different resource.
        assertEquals("ad_arrowExtraOffsetX", res.getResourceEntryName(ArrowDrawableAttrs.ArrowDrawable[0]));
        assertEquals("common_full_open_on_phone", res.getResourceEntryName(DrawableIds.common_full_open_on_phone));
        assertEquals("svr_audio_call_screen", res.getResourceEntryName(2131297207));
        assertEquals("socialize_share_menu_item", res.getResourceEntryName(com.umeng.R.layout.socialize_share_menu_item));
        assertEquals("settings", res.getResourceEntryName(com.tencent.rtmp.liteavsdk.R.string.settings));
        assertEquals("Theme.UMDefault", res.getResourceEntryName(com.umeng.R.style.Theme_UMDefault));
    }

    @Test
    public void manifestRoutesLinksAndDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String router = "com.alvoria.phone.activity.RouterActivity";
        // resolveActivity gives null when no intent filter matches, so a missing filter fails here
        // with an exception rather than a failed assertion.
        assertEquals(router, pm.resolveActivity(new Intent(Constant.ACTION_JOIN_MEETING), 0).activityInfo.name);
        Intent sso = new Intent(Intent.ACTION_VIEW,
                Uri.parse(app.getString(R.string.mideto_sso_schema) + "://authorize?code=1"));
        // The browsable category is added because the filter is matched against it, as it is for
        // links opened from a browser.
        assertEquals(router, pm.resolveActivity(sso.addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);

        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.pdf");
        // The expected URI shows that the provider's path entry maps the external downloads files
        // directory under the name "download".
        assertEquals("content://com.mideto.ulink.poc.fileProvider/download/a.pdf",
                FileProvider.getUriForFile(app, app.getPackageName() + ".fileProvider", file).toString());
    }
}
