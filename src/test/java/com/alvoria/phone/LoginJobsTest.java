package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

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
import com.google.gson.JsonObject;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.HttpClient2;
import com.mideto.ulink.poc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Sign-in jobs A2-A6 (JOBS.md) against the stub server, screens started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
        // The start (A1) has run: the splash cleared the restart flag; a new process counts no failures.
        UlinkApplication.isKilled = false;
        UlinkApplication.loginFailedCount = 0;
        MmkvStore.putBoolean("agree_agreement", true);
    }

    @After
    public void tearDown() {
        // Runs what the last tap posted (ButterKnife re-enables clicks on the main looper).
        idle();
        server.stop();
    }

    /** The app's server setting pointed at the stub, as ServerSettingFragment applies it. */
    private void useStub() {
        MmkvStore.putString("sp_vms_host", "http://127.0.0.1");
        MmkvStore.putInt("sp_vms_port", server.port());
        CryptoConfig.setConfigUrl(Config.getVmsUrl() + "/admin/ecm/getISP");
        HttpClient2.init(Config.getVmsUrl() + "/admin/api/v2/auth/getSysTime");
    }

    @Test
    public void serverSettingPointsTheAppAtTheNewServer() {
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.cl_server).performClick();
        idle();
        type(settings, R.id.et_server_domain, "http://127.0.0.1");
        type(settings, R.id.et_server_port, String.valueOf(server.port()));
        settings.findViewById(R.id.btn_update_server).performClick();

        assertEquals(server.url(), Config.getVmsUrl());
        assertTrue(MmkvStore.getStringSet("ServerList").contains(server.url()));
        assertEquals(2, MmkvStore.getStringSet("ServerList").size());
        assertEquals(server.url() + "/admin/api/v2/auth/getSysTime", HttpClient.serverTimeUrl);
        Intent login = next(settings, LoginActivity.class);
        assertTrue(login.getBooleanExtra("queryUndoAgreement", false));
        assertTrue(settings.isFinishing());
        // The login screen's first request fetches the crypto type from the new server.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        await(() -> CryptoConfig.getEncryptionType() != null);
        assertEquals("SM2", CryptoConfig.getEncryptionType());
    }

    @Test
    public void passwordLoginOpensTheHomeScreen() {
        useStub();
        FragmentActivity login = loginScreen(new Intent());
        UserPasswordLoginFragment page = page(login, UserPasswordLoginFragment.class);
        type(page, R.id.et_username, "alice");
        type(page, R.id.et_password, "secret");
        page.getView().findViewById(R.id.btn_login).performClick();

        Intent main = next(login, MainActivity.class);
        assertTrue(main.getBooleanExtra("JumpFromLogin", false));
        assertEquals("u1001", UserSession.getUserId());
        assertTrue(MmkvStore.getBoolean("do_user_agreement", false));
    }

    @Test
    public void swipeCaptchaGuardsTheFourthTryAfterThreeFailures() {
        useStub();
        FragmentActivity login = loginScreen(new Intent());
        UserPasswordLoginFragment page = page(login, UserPasswordLoginFragment.class);
        type(page, R.id.et_username, "mallory");
        type(page, R.id.et_password, "guess");
        for (int i = 1; i <= 3; i++) {
            page.getView().findViewById(R.id.btn_login).performClick();
            int failures = i;
            await(() -> UlinkApplication.loginFailedCount == failures);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.login_failed)));
            assertEquals(null, page.getParentFragmentManager().findFragmentByTag("captcha"));
        }
        page.getView().findViewById(R.id.btn_login).performClick();
        idle();
        assertNotNull(page.getParentFragmentManager().findFragmentByTag("captcha"));
        assertEquals(3, UlinkApplication.loginFailedCount);
    }

    @Test
    public void oaSignInForcesAPasswordChangeFirst() {
        useStub();
        // This VMS names an OA server ("api;web"): the stub itself.
        server.state().seed.addProperty("oaDomain", server.url() + ";" + server.url());
        FragmentActivity login = loginScreen(new Intent());
        UserPasswordLoginFragment page = page(login, UserPasswordLoginFragment.class);
        type(page, R.id.et_username, "bob");
        type(page, R.id.et_password, "old-secret");
        page.getView().findViewById(R.id.btn_login).performClick();
        Intent change = next(login, OAPasswordModifyActivity.class);
        assertEquals("bob", change.getStringExtra("login_name"));

        Activity modify = Robolectric.buildActivity(OAPasswordModifyActivity.class, change).setup().get();
        await(() -> modify.findViewById(R.id.group_password_rule).getVisibility() == View.VISIBLE);
        type(modify, R.id.et_new_password, "Abcdefg1");
        type(modify, R.id.et_confirm_password, "Abcdefg1");
        modify.findViewById(R.id.btn_confirm_modify).performClick();
        await(modify::isFinishing);
        assertEquals(3, shadowOf(modify).getResultCode());
        shadowOf(login).receiveResult(change, 3, shadowOf(modify).getResultIntent());
        assertEquals(login.getString(R.string.password_reset_complete), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_password, "Abcdefg1");
        page.getView().findViewById(R.id.btn_login).performClick();
        next(login, MainActivity.class);
        assertTrue(!MmkvStore.getString("oa_token", "").isEmpty());
    }

    @Test
    public void phoneCodeLoginTakesOnlyTheIssuedCode() {
        useStub();
        FragmentActivity login = loginScreen(new Intent());
        PhoneCodeLoginFragment page = page(login, PhoneCodeLoginFragment.class);
        type(page, R.id.et_phone, "13800000001");
        String code = smsCodeSentBy(() -> page.getView().findViewById(R.id.btn_get_phone_code).performClick(), "13800000001");
        assertTrue(!page.getView().findViewById(R.id.btn_get_phone_code).isEnabled());

        type(page, R.id.et_phone_code, code.equals("000000") ? "000001" : "000000");
        page.getView().findViewById(R.id.btn_login).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("wrong phone number or check code", ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_phone_code, code);
        page.getView().findViewById(R.id.btn_login).performClick();
        assertTrue(next(login, MainActivity.class).getBooleanExtra("JumpFromLogin", false));
        assertEquals("u1001", UserSession.getUserId());
    }

    @Test
    public void ssoCallbackSignsInAndSocialSignInFailsCleanly() {
        useStub();
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("ulink://authorize?code=sso-alice"));
        Activity router = Robolectric.buildActivity(RouterActivity.class, callback).setup().get();
        Intent toLogin = next(router, LoginActivity.class);
        assertTrue(router.isFinishing());
        // The login screen completes the redirect's login as it starts.
        next(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get(), MainActivity.class);
        assertEquals("u1001", UserSession.getUserId());

        // WeCom is installed; the sign-in service stand-in refuses, and the screen says so.
        PackageInfo wecom = new PackageInfo();
        wecom.packageName = "com.tencent.wework";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wecom);
        FragmentActivity again = loginScreen(new Intent());
        again.findViewById(R.id.iv_qyweixin_login).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败："));
        assertTrue(!LoadingProgressDialog.isDialogShowing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void unboundWechatAccountIsBoundByPhoneCode() {
        useStub();
        Intent wechat = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("weixin_login").putExtra("code", "wx-bob");
        Activity login = Robolectric.buildActivity(LoginActivity.class, wechat).setup().get();
        Intent bind = next(login, WeixinBindActivity.class);
        assertEquals("wx-bob", bind.getStringExtra("wxId"));

        Activity screen = Robolectric.buildActivity(WeixinBindActivity.class, bind).setup().get();
        type(screen, R.id.et_phone, "13800000002");
        String code = smsCodeSentBy(() -> screen.findViewById(R.id.btn_get_phone_code).performClick(), "13800000002");
        type(screen, R.id.et_phone_code, code);
        screen.findViewById(R.id.btn_login).performClick();
        next(screen, MainActivity.class);
        assertEquals("u1002", UserSession.getUserId());
        assertEquals("u1002", server.state().socialUser("wx", "wx-bob"));
    }

    @Test
    public void joinLinkSignsInForTheMeetingAndOpensTheRoom() {
        useStub();
        Intent room = next(joinLink("u1001"), ConferenceActivity.class);
        assertEquals("800001", room.getStringExtra("ulink_meeting_number"));
        assertEquals("Alice", room.getStringExtra("ulink_name"));
        assertTrue(room.getBooleanExtra("temporary_join_meeting", false));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MeetingService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("TerminalName").endsWith("-androidtemp"));

        // Any other link goes to the join screen with the link as it came.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://meet.example/join?confId=c1"));
        Activity router2 = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        assertEquals(link.getData(), next(router2, ManualJoinActivity.class).getData());
    }

    @Test
    public void joinLinkGoesWhereTheMeetingIsSetAndOnlyForTheSignedInUser() {
        useStub();
        JsonObject c1 = server.state().seed.getAsJsonArray("conferences").get(0).getAsJsonObject();
        c1.addProperty("parametersConfig", "{\"joinWaitingRoom\":true}");
        next(joinLink("u1002"), WaitingRoomActivity.class);
        c1.addProperty("parametersConfig", "{\"defaultMode\":\"SFU\"}");
        next(joinLink("u1002"), SFUMeetingActivity.class);

        // Alice is signed in here: a link for Bob is refused.
        MmkvStore.putString("sp_userid", "u1001");
        Activity router = joinLink("u1002");
        assertEquals("登录用户不同，禁止入会", ShadowToast.getTextOfLatestToast());
        assertTrue(router.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- helpers ----

    private static Activity joinLink(String uuid) {
        Intent join = new Intent("com.mideto.ulink.action.JOIN_MEETING")
                .putExtra("uuid", uuid).putExtra("ssoToken", "portal-token").putExtra("confId", "c1");
        return Robolectric.buildActivity(RouterActivity.class, join).setup().get();
    }

    /** The login screen, once its login types have arrived from the server. */
    private FragmentActivity loginScreen(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        await(() -> login.getSupportFragmentManager().getFragments().stream().filter(f -> f.getView() != null).count() == 2);
        return login;
    }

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
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        Pattern line = Pattern.compile("\\[stub sms\\] \\+86 " + phone + ": (\\d{6})");
        try {
            tap.run();
            await(() -> line.matcher(sms.toString()).find());
        } finally {
            System.setOut(out);
        }
        Matcher m = line.matcher(sms.toString());
        assertTrue(m.find());
        idle();
        return m.group(1);
    }

    /** Waits for the next screen started from this one (or the app) and checks which it is. */
    private static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        await(() -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started[0] == null) started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** HTTP answers come back on the main looper: runs it until the condition holds (10 s at most). */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
