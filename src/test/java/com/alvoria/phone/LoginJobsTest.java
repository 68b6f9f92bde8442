/*
 * Tests the sign-in paths against the stub server: the server setting, login types, password with
 * captcha, OA password change, phone code, SSO and social redirects, and join links. Each screen
 * opens from the intent its caller would send; AppRule.next reads the next queued intent, and
 * app.open turns it into the following screen. Most tests call app.pointAtServer() first, because
 * this rule is built without a server setting. Stub state is seeded through server.state().seed
 * before the screen that reads it opens. Helpers wait for the login pages to load and type into
 * their fields. smsCodeSentBy reads the code from the stub's printed SMS line.
 */
package com.alvoria.phone;

import static com.alvoria.phone.AppRule.await;
import static com.alvoria.phone.AppRule.idle;
import static com.alvoria.phone.AppRule.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvoria.phone.activity.ConferenceActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.OAPasswordModifyActivity;
import com.alvoria.phone.activity.ManualJoinActivity;
import com.alvoria.phone.activity.RouterActivity;
import com.alvoria.phone.activity.SFUMeetingActivity;
import com.alvoria.phone.activity.SettingsActivity;
import com.alvoria.phone.activity.WaitingRoomActivity;
import com.alvoria.phone.activity.WeixinBindActivity;
import com.alvoria.phone.fragment.PhoneCodeLoginFragment;
import com.alvoria.phone.fragment.UserPasswordLoginFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.captcha.SwipeCaptchaView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient;
import com.mideto.ulink.poc.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Sign-in jobs A2-A6 (JOBS.md) against the stub server, screens started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /** The server setting is left to each test: the first two set it on the settings screen. */
    @Rule
    public final AppRule app = new AppRule(false);
    /**
     * Set from the rule for each test so it can be used in tests and helpers.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = app.server;
        // The start (A1) has run: the splash cleared the restart flag; a new process counts no failures.
        UlinkApplication.isKilled = false;
        // These are static fields on UlinkApplication; clearing them sets the captcha count to
        // zero and the restart flag to clear before each test.
        UlinkApplication.loginFailedCount = 0;
        // With the agreement stored, no agreement dialog appears before the login screens.
        MmkvStore.putBoolean("agree_agreement", true);
    }

    @Test
    public void serverSettingPointsTheAppAtTheNewServer() {
        // The server page opens with no server set, because this rule is built without
        // pointAtServer.
        FragmentActivity settings = serverSettingPage();
        type(settings, R.id.et_server_domain, "http://127.0.0.1");
        type(settings, R.id.et_server_port, String.valueOf(server.port()));
        settings.findViewById(R.id.btn_update_server).performClick();

        assertEquals(server.url(), Config.getVmsUrl());
        assertTrue(MmkvStore.getStringSet("ServerList").contains(server.url()));
        // ServerList holds two entries after the update, and the new URL is one of them.
        assertEquals(2, MmkvStore.getStringSet("ServerList").size());
        // HttpClient's server-time URL is rebuilt from the new server address.
        assertEquals(server.url() + "/admin/api/v2/auth/getSysTime", HttpClient.serverTimeUrl);
        Intent login = next(LoginActivity.class);
        assertTrue(login.getBooleanExtra("queryUndoAgreement", false));
        assertTrue(settings.isFinishing());
        // The login screen's first request fetches the crypto type from the new server.
        app.open(LoginActivity.class, login);
        // The encryption type is fetched in the background, so the test polls until it is set; the
        // stub answers SM2.
        await(() -> CryptoConfig.getEncryptionType() != null);
        assertEquals("SM2", CryptoConfig.getEncryptionType());
    }

    @Test
    public void serverHistoryRowFillsTheAddress() {
        // Seeds two history entries so the popup has rows for the test to pick from.
        MmkvStore.putStringSet("ServerList", new HashSet<>(Arrays.asList("http://127.0.0.1:8080", server.url())));
        FragmentActivity settings = serverSettingPage();
        settings.findViewById(R.id.et_server_domain).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> rows = new ArrayList<>();
        popup.getContentView().findViewsWithText(rows, server.url(), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one row shows the stub URL. The click goes to that row's parent, which carries
        // the row's click handling.
        assertEquals(1, rows.size());
        ((View) rows.get(0).getParent()).performClick();
        // Choosing a row splits the URL into the domain field and the port field.
        assertEquals("http://127.0.0.1", ((EditText) settings.findViewById(R.id.et_server_domain)).getText().toString());
        assertEquals(String.valueOf(server.port()), ((EditText) settings.findViewById(R.id.et_server_port)).getText().toString());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void loginConfigShowsOnlyTheEnabledLoginTypes() {
        app.pointAtServer();
        // The stored value is a JSON string with one flag per login type; it is changed before the
        // login screen fetches it.
        server.state().seed.getAsJsonObject("dictionaries").getAsJsonObject("LOGIN_CONFIG")
                .addProperty("ANDROID_CONFIG", "{\"userNameLogin\":true,\"WXWork\":true}");
        Activity login = app.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        TabLayout tabs = login.findViewById(R.id.tab_login_type);
        // The tabs are built only after the config arrives, so the test polls until they exist.
        await(() -> tabs.getTabCount() > 0);
        // The config enables only username login, so there is one tab. The WXWork flag shows the
        // qyweixin icon, and the weixin and SSO icons stay hidden.
        assertEquals(1, tabs.getTabCount());
        assertEquals(login.getString(R.string.username_login_type),
                ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.iv_weixin_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.iv_sso_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_qyweixin_login).getVisibility());
    }

    @Test
    public void passwordLoginOpensTheHomeScreen() {
        app.pointAtServer();
        FragmentActivity login = loginScreen(new Intent());
        UserPasswordLoginFragment page = page(login, UserPasswordLoginFragment.class);
        type(page, R.id.et_username, "alice");
        type(page, R.id.et_password, "secret");
        page.getView().findViewById(R.id.btn_login).performClick();

        Intent main = next(MainActivity.class);
        assertTrue(main.getBooleanExtra("JumpFromLogin", false));
        assertEquals("u1001", UserSession.getUserId());
        // A successful password login also records that the user agreement was accepted.
        assertTrue(MmkvStore.getBoolean("do_user_agreement", false));
    }

    @Test
    public void swipeCaptchaGuardsTheFourthTryAfterThreeFailures() {
        app.pointAtServer();
        // The controller is kept so the same screen can be recreated later, with its fragments
        // restored.
        ActivityController<LoginActivity> screen = app.screen(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
        FragmentActivity login = pagesShown(screen.get());
        UserPasswordLoginFragment page = page(login, UserPasswordLoginFragment.class);
        type(page, R.id.et_username, "mallory");
        type(page, R.id.et_password, "guess");
        for (int i = 1; i <= 3; i++) {
            page.getView().findViewById(R.id.btn_login).performClick();
            // Copies i because the lambda needs an effectively final value.
            int failures = i;
            await(() -> UlinkApplication.loginFailedCount == failures);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.login_failed)));
            // After each of the first three failures there is a toast and no captcha fragment.
            assertEquals(null, page.getParentFragmentManager().findFragmentByTag("captcha"));
        }
        page.getView().findViewById(R.id.btn_login).performClick();
        idle();
        // The fourth tap shows the captcha instead of sending a request, so the count stays at 3.
        assertNotNull(page.getParentFragmentManager().findFragmentByTag("captcha"));
        assertEquals(3, UlinkApplication.loginFailedCount);

        // The screen made again with the captcha up (as a turn does): the restored captcha, once
        // solved, tries the sign-in again.
        screen.recreate();
        // Recreation builds a new activity, so screen.get() is read again and the captcha is the
        // one the fragment manager restored.
        DialogFragment captcha = (DialogFragment) pagesShown(screen.get()).getSupportFragmentManager().findFragmentByTag("captcha");
        SwipeCaptchaView puzzle = captcha.getView().findViewById(R.id.swipe_captcha_view);
        // Giving the view a size makes its swipe range and hole position real numbers.
        puzzle.layout(0, 0, 600, 150); // as wide as a phone shows it
        // The piece is slid along until it meets the hole (a miss moves the hole).
        for (int i = 0; captcha.getDialog().isShowing() && i < 100_000; i++) {
            puzzle.setCurrentSwipeValue(i % (puzzle.getMaxSwipeValue() + 1));
            puzzle.matchCaptcha();
        }
        // The solved captcha sends the same wrong credentials again, so the count moves from 3 to
        // 4.
        await(() -> UlinkApplication.loginFailedCount == 4);
    }

    @Test
    public void oaSignInForcesAPasswordChangeFirst() {
        app.pointAtServer();
        // This VMS names an OA server ("api;web"): the stub itself.
        server.state().seed.addProperty("oaDomain", server.url() + ";" + server.url());
        FragmentActivity login = loginScreen(new Intent());
        UserPasswordLoginFragment page = page(login, UserPasswordLoginFragment.class);
        type(page, R.id.et_username, "bob");
        type(page, R.id.et_password, "old-secret");
        page.getView().findViewById(R.id.btn_login).performClick();
        Intent change = next(OAPasswordModifyActivity.class);
        assertEquals("bob", change.getStringExtra("login_name"));

        Activity modify = app.open(OAPasswordModifyActivity.class, change);
        // The password rule group appears only after the rules have loaded from the server.
        await(() -> modify.findViewById(R.id.group_password_rule).getVisibility() == View.VISIBLE);
        type(modify, R.id.et_new_password, "Abcdefg1");
        type(modify, R.id.et_confirm_password, "Abcdefg1");
        modify.findViewById(R.id.btn_confirm_modify).performClick();
        await(modify::isFinishing);
        // The change screen finishes with result code 3.
        assertEquals(3, shadowOf(modify).getResultCode());
        // Robolectric does not pass the result back to the caller on its own, so it is sent to the
        // login screen by hand.
        shadowOf(login).receiveResult(change, 3, shadowOf(modify).getResultIntent());
        assertEquals(login.getString(R.string.password_reset_complete), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_password, "Abcdefg1");
        page.getView().findViewById(R.id.btn_login).performClick();
        next(MainActivity.class);
        // Signing in after the change stores an OA token.
        assertTrue(!MmkvStore.getString("oa_token", "").isEmpty());
    }

    @Test
    public void phoneCodeLoginTakesOnlyTheIssuedCode() {
        app.pointAtServer();
        FragmentActivity login = loginScreen(new Intent());
        PhoneCodeLoginFragment page = page(login, PhoneCodeLoginFragment.class);
        type(page, R.id.et_phone, "13800000001");
        String code = smsCodeSentBy(() -> page.getView().findViewById(R.id.btn_get_phone_code).performClick(), "13800000001");
        // Asking for a code disables the button.
        assertTrue(!page.getView().findViewById(R.id.btn_get_phone_code).isEnabled());

        // Uses a six-digit code that differs from the issued one: if the issued code is 000000 it
        // types 000001, otherwise 000000.
        type(page, R.id.et_phone_code, code.equals("000000") ? "000001" : "000000");
        page.getView().findViewById(R.id.btn_login).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // The message comes from the stub's rejection, shown as a toast.
        assertEquals("wrong phone number or check code", ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_phone_code, code);
        page.getView().findViewById(R.id.btn_login).performClick();
        assertTrue(next(MainActivity.class).getBooleanExtra("JumpFromLogin", false));
        assertEquals("u1001", UserSession.getUserId());
    }

    @Test
    public void ssoCallbackSignsInAndSocialSignInFailsCleanly() {
        app.pointAtServer();
        // The app's own scheme carries the SSO code in the query; RouterActivity forwards it to
        // the login screen and finishes.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("ulink://authorize?code=sso-alice"));
        Activity router = app.open(RouterActivity.class, callback);
        Intent toLogin = next(LoginActivity.class);
        assertTrue(router.isFinishing());
        // The login screen completes the redirect's login as it starts.
        app.open(LoginActivity.class, toLogin);
        next(MainActivity.class);
        assertEquals("u1001", UserSession.getUserId());

        // WeCom is installed; the sign-in service stand-in refuses, and the screen says so.
        PackageInfo wecom = new PackageInfo();
        wecom.packageName = "com.tencent.wework";
        // Registering a PackageInfo makes the package manager report the package as installed, so
        // the login screen offers that sign-in.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wecom);
        FragmentActivity again = loginScreen(new Intent());
        again.findViewById(R.id.iv_qyweixin_login).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败："));
        // After the refusal the loading dialog is closed and no screen is started.
        assertTrue(!LoadingProgressDialog.isDialogShowing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void unboundWechatAccountIsBoundByPhoneCode() {
        app.pointAtServer();
        // The weixin_login action with a code is how a social sign-in reaches the login screen;
        // this code has no account bound to it.
        Intent wechat = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("weixin_login").putExtra("code", "wx-bob");
        Activity login = app.open(LoginActivity.class, wechat);
        Intent bind = next(WeixinBindActivity.class);
        assertEquals("wx-bob", bind.getStringExtra("wxId"));

        Activity screen = app.open(WeixinBindActivity.class, bind);
        type(screen, R.id.et_phone, "13800000002");
        String code = smsCodeSentBy(() -> screen.findViewById(R.id.btn_get_phone_code).performClick(), "13800000002");
        type(screen, R.id.et_phone_code, code);
        screen.findViewById(R.id.btn_login).performClick();
        next(MainActivity.class);
        assertEquals("u1002", UserSession.getUserId());
        // The stub now maps the social id to the account the phone code signed in.
        assertEquals("u1002", server.state().socialUser("wx", "wx-bob"));
    }

    @Test
    public void joinLinkSignsInForTheMeetingAndOpensTheRoom() {
        app.pointAtServer();
        joinLink("u1001");
        Intent room = next(ConferenceActivity.class);
        assertEquals("800001", room.getStringExtra("ulink_meeting_number"));
        assertEquals("Alice", room.getStringExtra("ulink_name"));
        assertTrue(room.getBooleanExtra("temporary_join_meeting", false));
        // A join link for a user who is not signed in also queues MeetingService under a temporary
        // terminal name.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MeetingService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("TerminalName").endsWith("-androidtemp"));

        // Any other link goes to the join screen with the link as it came.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://meet.example/join?confId=c1"));
        app.open(RouterActivity.class, link);
        assertEquals(link.getData(), next(ManualJoinActivity.class).getData());
    }

    @Test
    public void joinLinkGoesWhereTheMeetingIsSetAndOnlyForTheSignedInUser() {
        app.pointAtServer();
        // parametersConfig is a JSON string on the first seeded conference; each new value changes
        // where the next join link leads.
        JsonObject c1 = server.state().seed.getAsJsonArray("conferences").get(0).getAsJsonObject();
        c1.addProperty("parametersConfig", "{\"joinWaitingRoom\":true}");
        joinLink("u1002");
        next(WaitingRoomActivity.class);
        c1.addProperty("parametersConfig", "{\"defaultMode\":\"SFU\"}");
        joinLink("u1002");
        next(SFUMeetingActivity.class);

        // Alice is signed in here: a link for Bob is refused.
        MmkvStore.putString("sp_userid", "u1001");
        Activity router = joinLink("u1002");
        assertEquals("登录用户不同，禁止入会", ShadowToast.getTextOfLatestToast());
        assertTrue(router.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Settings, as the login screen's settings button opens it, then its server page. */
    private FragmentActivity serverSettingPage() {
        FragmentActivity settings = app.open(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        // The server row opens the server page in a fragment transaction, which idle() lets
        // finish.
        settings.findViewById(R.id.cl_server).performClick();
        idle();
        return settings;
    }

    /**
     * Builds the join action with the uuid, SSO token and conference id, then opens it in
     * RouterActivity.
     */
    private Activity joinLink(String uuid) {
        Intent join = new Intent("com.mideto.ulink.action.JOIN_MEETING")
                .putExtra("uuid", uuid).putExtra("ssoToken", "portal-token").putExtra("confId", "c1");
        return app.open(RouterActivity.class, join);
    }

    /** The login screen, once its login types have arrived from the server. */
    private FragmentActivity loginScreen(Intent intent) {
        // setClass keeps the action and extras the caller put on the intent and points it at the
        // login screen.
        intent.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        return pagesShown(app.open(LoginActivity.class, intent));
    }

    /** The login screen once both its pages are shown. */
    private static FragmentActivity pagesShown(FragmentActivity login) {
        // Counts the fragments that have views, leaving out dialogs such as the captcha; two means
        // both login pages are shown.
        await(() -> login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && !(f instanceof DialogFragment)).count() == 2);
        return login;
    }

    /**
     * Returns the first fragment of the given type, or fails the test if there is none.
     */
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    /** Runs the tap that asks for a code and reads the code off the stub's SMS line, as its receiver would. */
    private static String smsCodeSentBy(Runnable tap, String phone) {
        // System.out is swapped for a buffer so the stub's printed SMS line can be matched. It is
        // put back in the finally block, even when the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        // The phone is put into the pattern as it is. For a line "[stub sms] +86 13800000001:
        // 123456", group 1 is 123456.
        Pattern line = Pattern.compile("\\[stub sms\\] \\+86 " + phone + ": (\\d{6})");
        try {
            tap.run();
            await(() -> line.matcher(sms.toString()).find());
        } finally {
            System.setOut(out);
        }
        Matcher m = line.matcher(sms.toString());
        assertTrue(m.find());
        // Lets the app finish handling the answer to its code request before the caller goes on.
        AppRule.settle(); // the app's request answered, as its screen shows it
        return m.group(1);
    }
}
