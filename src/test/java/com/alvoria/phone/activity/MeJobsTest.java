/*
 * Exercises the Me tab and the screens it opens, the OA workspace tab, and log uploads both chosen
 * by hand and requested by the server, against the stub server. Most tests sign in through
 * ContactsJobsTest.signIn, open a screen with the local open helper, act on its views, then check
 * both the views and the stub server's state. Screens started by clicks are read back as intents
 * with next. Results between screens are handed over with receiveResult. MmkvStore values outlive
 * a test, so the language test restores what it changes.
 */
package com.alvoria.phone.activity;

import static com.alvoria.phone.AppRule.await;
import static com.alvoria.phone.AppRule.next;
import static com.alvoria.phone.AppRule.text;
import static com.alvoria.phone.activity.ContactsJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alvoria.phone.AppRule;
import com.alvoria.phone.fragment.MeFragment;
import com.alvoria.phone.fragment.MultiLangFragment;
import com.alvoria.phone.fragment.OAFragment;
import com.alvoria.phone.model.LogFileInfo;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.CustomWebView;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;
import api.model.User;
import com.google.gson.JsonObject;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import me.rosuh.filepicker.FilePickerActivity;
import stubserver.StubServer;

/**
 * The Me tab and the screens it opens (JOBS.md F1-F3, F5-F8), the OA workspace tab (F4), the log upload the server
 * asks for (A8), on the stub server, signed in as Alice.
 */
// A sandbox of their own (its instrumentation differs by a package with no classes): the singletons these jobs set
// up (call manager, Flutter engine, IM client, session) do not carry over into other test classes.
@Config(instrumentedPackages = "com.alvoria.phone.activity.jobs")
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * A fresh rule per test owns the stub server this class talks to.
     */
    @Rule
    public final AppRule app = new AppRule();
    private StubServer server;

    @Before
    public void setUp() {
        server = app.server;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Sets the screen as the intent's component, so callers can pass a bare Intent carrying
        // only extras.
        return app.open(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void meTabShowsTheUserAndOpensMyInfo() throws Exception {
        // homeTab opens the main screen on the given tab, shared with ContactsJobsTest.
        MeFragment me = ContactsJobsTest.homeTab(app, MeFragment.class);
        Activity main = me.getActivity();
        assertEquals("Alice", text(main, R.id.tv_me_name));
        assertEquals("Demo Tenant", text(main, R.id.tv_me_tenant));
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_password).getVisibility());
        main.findViewById(R.id.cl_myself_info).performClick();
        // The click passes the current user as the UserInfo parcelable extra.
        assertEquals("u1001", ((User) next(MyInfoActivity.class).getParcelableExtra("UserInfo")).getId());
    }

    @Test
    public void myInfoShowsTheAccountFromTheServer() throws Exception {
        signIn(app);
        MyInfoActivity info = open(MyInfoActivity.class, new Intent().putExtra("UserInfo", UserSession.getCurrentUser()));
        // The department fills in only after the server's account response, so its text being
        // non-empty is awaited.
        await(() -> !text(info, R.id.tv_my_department).isEmpty());
        assertEquals("Demo Org", text(info, R.id.tv_my_department));
        assertEquals("13800000001", text(info, R.id.tv_my_mobile));
        assertEquals("alice@example.com", text(info, R.id.tv_my_mail));
        assertEquals("1001", text(info, R.id.tv_my_code));
        assertTrue(info.findViewById(R.id.iv_android_status).isSelected());
        // Editing (permission update_user) opens the phone/email form with the current values.
        info.findViewById(R.id.base_nav_right).performClick();
        // The edit form receives the current phone and mail as the TEL and MAIL extras.
        Intent edit = next(AccountModifyActivity.class);
        assertEquals("13800000001", edit.getStringExtra("TEL"));
        assertEquals("alice@example.com", edit.getStringExtra("MAIL"));
        // A number with its country prefix, saved at the server; back on My info, the new values show.
        AccountModifyActivity modify = open(AccountModifyActivity.class, edit);
        ((EditText) modify.findViewById(R.id.et_tel)).setText("+86 17712345678");
        ((EditText) modify.findViewById(R.id.et_email)).setText("alice@new.example.com");
        // Saving sends the new values to the server, which stores the phone exactly as typed,
        // prefix and space included.
        modify.findViewById(R.id.base_nav_right).performClick();
        await(modify::isFinishing);
        assertEquals("+86 17712345678", server.state().user("u1001").get("mobilephone").getAsString());
        // The modify screen's result is fed back to My info under the original edit intent, which
        // makes it show the new values.
        shadowOf(info).receiveResult(edit, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        await(() -> text(info, R.id.tv_my_mobile).equals("+86 17712345678"));
        assertEquals("alice@new.example.com", text(info, R.id.tv_my_mail));
    }

    @Test
    public void accountDeletionDisablesTheUserAndSignsOut() throws Exception {
        signIn(app);
        MyInfoActivity info = open(MyInfoActivity.class, new Intent().putExtra("UserInfo", UserSession.getCurrentUser()));
        View remove = info.findViewById(R.id.tv_remove_account);
        assertEquals(View.VISIBLE, remove.getVisibility());
        // Confirming the dialog disables u1001 on the server, clears the stored token and sends
        // the user to login.
        remove.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_yes).performClick();
        await(info::isFinishing);
        next(LoginActivity.class);
        assertEquals("", MmkvStore.getString("sp_token", ""));
        assertTrue(server.state().user("u1001").has("disabled"));
    }

    @Test
    public void passwordChangeAtTheServerSignsOut() throws Exception {
        signIn(app);
        PasswordModifyActivity screen = open(PasswordModifyActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("old-secret");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("new-secret");
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText("new-secret");
        // A successful change signs out: the screen finishes, toasts, clears the token and starts
        // LoginActivity.
        screen.findViewById(R.id.btn_confirm_modify).performClick();
        await(screen::isFinishing);
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        next(LoginActivity.class);
        assertEquals("", MmkvStore.getString("sp_token", ""));
    }

    @Test
    public void tenantInfoShowsTheUsersTenant() throws Exception {
        signIn(app);
        // The tenant comes from the current user and is passed as the TenantInfo extra.
        Activity tenant = open(TenantInfoActivity.class, new Intent().putExtra("TenantInfo", UserSession.getCurrentUser().getTenant()));
        assertEquals("Demo Tenant", text(tenant, R.id.tv_depart_name));
        assertEquals("T0001", text(tenant, R.id.tv_depart_code));
        assertEquals("2024-01-01", text(tenant, R.id.tv_depart_start_time));
        assertEquals("2027-12-31", text(tenant, R.id.tv_depart_end_time));
    }

    @Test
    public void versionInfoFindsTheUpdateDownloadsItAndInstallsOnceAllowed() throws Exception {
        signIn(app);
        // Both storage permissions are granted up front. Install requests start out refused, so
        // the flow must first ask the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        // Opened from the settings' version row, before any update notice: no UpdateInfo.
        ActivityController<SettingsActivity> settings = app.screen(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().pause();
        VersionInfoActivity version = open(VersionInfoActivity.class, new Intent());
        assertEquals(version.getString(R.string.check_for_update), text(version, R.id.btn_check_update));
        version.findViewById(R.id.btn_check_update).performClick();
        // After the server reports a newer version, the same button switches from check to update.
        await(() -> text(version, R.id.btn_check_update).equals(version.getString(R.string.to_update)));
        assertEquals("版本号：1.0", text(version, R.id.tv_version));
        // The second click downloads the package.
        version.findViewById(R.id.btn_check_update).performClick();
        // Downloaded; the phone asks the user to let the app install packages.
        Intent[] allow = new Intent[1];
        // Polled until the download ends and the unknown-sources settings screen is requested,
        // after which the version screen finishes.
        await(() -> (allow[0] = shadowOf(version).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow[0].getAction());
        assertTrue(version.isFinishing());
        // Allowed there; back in the app, the install starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // With install permission now granted, resuming settings starts the package install
        // through the file provider.
        settings.resume();
        Intent install = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.mideto.ulink.poc.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void settingsSwitchTheLanguageAndTheLogFile() throws Exception {
        signIn(app);
        // As the Me tab opens it.
        SettingsActivity settings = open(SettingsActivity.class, new Intent().putExtra("register_user", true));
        AppRule.idle();
        assertEquals(View.GONE, settings.findViewById(R.id.cl_version).getVisibility());
        View debug = settings.findViewById(R.id.sc_debug);
        // The switch is marked pressed before the click, as a real touch would leave it. The
        // stored flag is read with a default of true, so only a written false passes.
        debug.setPressed(true);
        debug.performClick();
        assertFalse(MmkvStore.getBoolean("sp_debug", true));
        settings.findViewById(R.id.cl_multi_lang).performClick();
        AppRule.idle();
        // The language row swaps the multi-language fragment into the settings container.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.fl_settings_container) instanceof MultiLangFragment);
        settings.findViewById(R.id.cl_en).performClick();
        try {
            assertEquals("en", MmkvStore.getString("sp_language", ""));
            assertEquals("US", MmkvStore.getString("sp_country", ""));
            // The app started again (the restart dialog's confirm) shows its screens in English.
            SettingsActivity english = open(SettingsActivity.class, new Intent().putExtra("register_user", true));
            AppRule.idle();
            assertEquals("Settings", text(english, R.id.base_toolbar_title));
            assertEquals("Write log to file", text(english, R.id.sc_debug));
            assertEquals("Upload logs", english.getString(R.string.log_upload));
        } finally {
            // later tests (and test classes) see the app in Chinese
            MmkvStore.putString("sp_language", "");
            MmkvStore.putString("sp_country", "");
        }
    }

    @Test
    public void logsUploadFromTheSettingsAndWhenTheServerAsks() throws Exception {
        signIn(app);
        // A log file is written into the logger's directory so the log list has an entry to
        // choose.
        Files.write(new File(AppLogger.getLogDirectory(), "ulink_test.log").toPath(), "a log line\n".getBytes());
        SettingsActivity settings = open(SettingsActivity.class, new Intent().putExtra("register_user", true));
        AppRule.idle();
        settings.findViewById(R.id.cl_log).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView logs = dialog.findViewById(R.id.rv_log_list);
        logs.measure(0, 0);
        logs.layout(0, 0, 1080, 1920);
        // Item 0 of the adapter's items is the row at adapter position 1.
        String chosen = ((LogFileInfo) ((BaseRecyclerAdapter<?, ?>) logs.getAdapter()).items.get(0)).getFileName();
        logs.findViewHolderForAdapterPosition(1).itemView.performClick(); // the newest log file (row 0 is the list's header)
        dialog.findViewById(R.id.tv_dialog_yes).performClick();
        await(() -> !dialog.isShowing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The uploaded zip must hold exactly the chosen file.
        assertEquals(List.of(chosen), zipped(server.state().terminalLogs.values().iterator().next()));
        // The server asks for the last day's logs over IM; MeetingService sends them.
        server.state().terminalLogs.clear();
        // MeetingService runs with the IM link up so it receives the server's push.
        app.runService(MeetingService.class, null);
        app.imLinkUp("u1001");
        JsonObject days = new JsonObject();
        // logDay 1 asks for the last day's logs. The archive must then hold only the newest file
        // from listLogFiles.
        days.addProperty("logDay", 1);
        server.im().push("u1001", "uploadLog", "u1001", days, false);
        await(() -> !server.state().terminalLogs.isEmpty());
        assertEquals(List.of(AppLogger.listLogFiles().get(0).getName()), zipped(server.state().terminalLogs.values().iterator().next()));
    }

    private static List<String> zipped(byte[] zip) throws IOException {
        // Lists a zip's entry names in order. An archive with no entries gives an empty list.
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        return names;
    }

    @Test
    public void selfCheckReachesTheServerAndItsEcmNode() throws Exception {
        signIn(app);
        // The ECM node host is set by hand so the node check targets the stub.
        MmkvStore.putString("sp_ecm_node_host", server.url()); // as MeetingService keeps it after the ECM register
        SelfCheckActivity check = open(SelfCheckActivity.class, new Intent());
        // Waits until both ECM checks report a status, then requires all three checks to succeed.
        await(() -> ((com.alvoria.phone.view.StatusSwitch) check.findViewById(R.id.ss_ecm)).getStatus() != null
                && ((com.alvoria.phone.view.StatusSwitch) check.findViewById(R.id.ss_ecm_node)).getStatus() != null);
        assertEquals(com.alvoria.phone.view.StatusSwitch.Status.LoadSuccess, ((com.alvoria.phone.view.StatusSwitch) check.findViewById(R.id.ss_network)).getStatus());
        assertEquals(com.alvoria.phone.view.StatusSwitch.Status.LoadSuccess, ((com.alvoria.phone.view.StatusSwitch) check.findViewById(R.id.ss_ecm)).getStatus());
        assertEquals(com.alvoria.phone.view.StatusSwitch.Status.LoadSuccess, ((com.alvoria.phone.view.StatusSwitch) check.findViewById(R.id.ss_ecm_node)).getStatus());
    }

    @Test
    public void webPageBridgeOpensScreensAndDownloadsOpenTheFile() throws Exception {
        signIn(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String page = server.url() + "/download/manual.txt";
        WebActivity web = open(WebActivity.class, new Intent().putExtra("url", server.url() + "/").putExtra("show_header_bar", true));
        CustomWebView view = web.findViewById(R.id.webview);
        // The page loads the given URL as is.
        assertEquals(server.url() + "/", shadowOf((WebView) view).getLastLoadedUrl());
        // The page's script calls the bridge.
        String answer = view.exec("openActivity", "{\"ActivityName\":\"" + SelfCheckActivity.class.getName() + "\"}");
        assertTrue(answer, answer.contains("200"));
        assertEquals(SelfCheckActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A download link: the file is saved, then opened.
        shadowOf((WebView) view).getDownloadListener().onDownloadStart(page, "", "", "text/plain", 30);
        Intent[] viewer = new Intent[1];
        // Polled until the file is saved and the viewer intent starts.
        await(() -> (viewer[0] = shadowOf(web).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("com.mideto.ulink.poc.fileProvider", viewer[0].getData().getAuthority());
        assertTrue(viewer[0].getData().getPath().endsWith("manual.txt"));
    }

    @Test
    public void workspaceTabLoadsTheOaPageAndRenewsAStaleToken() throws Exception {
        // Adding workspace to alice's permissions makes the home screen offer the OA tab.
        server.state().user("alice").getAsJsonArray("permissionList").add("workspace");
        // As the password login's OA branch stores them: the OA servers ("api;web", both the stub) and its token.
        MmkvStore.putString("oa_api_server", server.url());
        MmkvStore.putString("oa_server", server.url());
        // A direct OA login to the stub returns a token in the data field, stored as the password
        // login would store it.
        HttpResponse<String> res = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(server.url() + "/cop-system/api/login?loginname=alice&password=04ab&system=mobile"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        String token = StubServer.GSON.fromJson(res.body(), JsonObject.class).get("data").getAsString();
        MmkvStore.putString("oa_token", token);
        OAFragment oa = ContactsJobsTest.homeTab(app, OAFragment.class);
        WebView page = oa.getView().findViewById(R.id.webview);
        // The OA page is the web server's home route with the token as a query parameter.
        assertEquals(server.url() + "/#/home?token=" + token, shadowOf(page).getLastLoadedUrl());
        // Back on the tab with a token the OA server does not know: it signs in to OA again.
        MmkvStore.putString("oa_token", "stale");
        // onResume is called directly to rerun the token check with the stale value. The tab signs
        // in to OA again and stores a new token.
        oa.onResume();
        await(() -> !"stale".equals(MmkvStore.getString("oa_token", "stale")));
        assertFalse(MmkvStore.getString("oa_token", "").isEmpty());

        // The page's file input: the app's file picker asks the system picker; the file it returns reaches the page.
        Uri[][] given = new Uri[1][];
        // The chooser callback stores the chosen URIs in a one-element array the lambda can write.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> given[0] = uris, null);
        Activity main = oa.getActivity();
        Intent request = next(FilePickerActivity.class);
        FilePickerActivity picker = open(FilePickerActivity.class, request);
        File doc = new File(main.getCacheDir(), "report.txt");
        Files.write(doc.toPath(), "Q3 report".getBytes());
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // The picker's result reaches the main screen under the original request. The page then
        // receives a URI whose file holds the written text.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Q3 report", new String(Files.readAllBytes(Paths.get(given[0][0].getPath()))));
    }
}
