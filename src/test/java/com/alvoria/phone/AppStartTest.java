package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoria.phone.activity.DialogActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.SplashActivity;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.service.CMServer;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.UserSession;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.FlutterBoost;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.StringListener;
import com.mideto.ulink.poc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import api.model.Result;
import api.model.UserLoginRes;
import ecm.EcmClient;
import io.flutter.plugin.common.MethodChannel;
import stubserver.StubServer;

/**
 * The start (README): the stub server, then the app as Android starts it (its Application, then the
 * launcher activity), printing what each screen shows. The splash's signature guard stops the start
 * in this host (it has no signing certificate); the start goes on behind it, at the splash's next
 * step, StartupManager. With a session, MeetingService is then run from the intent the start gave it,
 * as Android runs a started service. One test per job: A1 start-up, A7 home, A8 ECM/IM session,
 * A9 session expiry, A10 logout and the disabled-account dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubServer server;
    private ServiceController<MeetingService> service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Integer.getInteger("stub.port", 0), Paths.get("stubs/server/seed.json"));
        // The app's own server setting, as ServerSettingFragment applies it.
        MmkvStore.putString("sp_vms_host", "http://127.0.0.1");
        MmkvStore.putInt("sp_vms_port", server.port());
        CryptoConfig.setConfigUrl(Config.getVmsUrl() + "/admin/ecm/getISP");
        HttpClient2.init(Config.getVmsUrl() + "/admin/api/v2/auth/getSysTime");
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        EcmClient.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void firstRunShowsTheAgreementThenTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UlinkApplication);
        splashThenBehindTheGuard();
        next(LoginActivity.class);
        assertTrue(MmkvStore.getBoolean("agree_agreement", false));
    }

    @Test
    public void storedSessionOpensTheHomeScreenWithTheImLink() throws Exception {
        MainActivity main = home();
        // A7: alice's tabs, in the order of her permission list; the IM banner until the link is up
        assertEquals(List.of("会议", "通讯录", "直播间", "消息", "我的"), tabs(main));
        TextView banner = main.findViewById(R.id.tv_im_status_desc);
        assertEquals(View.VISIBLE, banner.getVisibility());
        startMeetingService();
        assertEquals("u1001", server.state().terminals.get("alice-ANDROID").get("userId").getAsString());
        await(() -> banner.getVisibility() == View.GONE);
        print(main);
    }

    /** A8: register saves the eMCU info and starts CMServer; an IM kick asks to sign in again. */
    @Test
    public void imKickAsksToSignInAgain() throws Exception {
        MainActivity main = home();
        startMeetingService();
        assertFalse(MmkvStore.getString("sp_emcu_url", "").isEmpty());
        Intent cm = startedService(CMServer.class);
        assertEquals("1001", cm.getStringExtra("cm_user_uri"));
        server.im().kick("u1001");
        Activity dialog = show(awaitStart(DialogActivity.class));
        assertTrue(screenText(dialog).contains(main.getString(R.string.login_invalid)));
        assertEquals("", MmkvStore.getString("sp_token", ""));
        dialog.findViewById(R.id.tv_dialog_yes).performClick();
        show(awaitStart(LoginActivity.class));
    }

    /** A9: the server has ended the session the app still holds; its answer leads to the login screen. */
    @Test
    public void expiredSessionOpensTheLoginScreen() throws Exception {
        MmkvStore.putBoolean("agree_agreement", true);
        server.state().seed.addProperty("tokenLifetimeSeconds", 0);
        signIn();
        MmkvStore.putLong("sp_expire_time", System.currentTimeMillis() + 3600_000L);
        splashThenBehindTheGuard();
        assertEquals("登录过期", next(LoginActivity.class).getIntent().getStringExtra("Reason"));
        assertEquals("", MmkvStore.getString("sp_token", ""));
    }

    /** A10: logout on the Me tab closes the IM link and opens the login screen. */
    @Test
    public void logoutFromTheMeTab() throws Exception {
        MainActivity main = home();
        startMeetingService();
        main.findViewById(R.id.tv_logout).performClick();
        show(awaitStart(LoginActivity.class));
        assertFalse(EcmClient.getInstance().isConnected());
        assertEquals("", MmkvStore.getString("sp_token", ""));
    }

    /** A10: the IM side reports the account disabled: signed out, with a dialog. */
    @Test
    public void disabledAccountIsSignedOutWithADialog() throws Exception {
        home();
        startMeetingService();
        new MethodChannel(FlutterBoost.instance().getEngine().getDartExecutor().getPeer(), FlutterBoost.CHANNEL)
                .invokeMethod("sendEventToNative", Map.of("key", "connUserBlocked", "arguments", Map.of()));
        Activity dialog = show(awaitStart(DialogActivity.class));
        assertTrue(screenText(dialog).contains("您的帐号已被禁用！"));
        assertEquals("", MmkvStore.getString("sp_token", ""));
    }

    /** alice signed in at the stub server, stored as the password login stores it. */
    private void signIn() throws Exception {
        String login = "{\"needSession\":true,\"loginType\":5,\"originType\":\"20\",\"userName\":\"alice\",\"password\":\"04ab\"}";
        HttpResponse<String> res = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Config.getVmsUrl() + "/admin/api/auth/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(login)).build(), HttpResponse.BodyHandlers.ofString());
        UserSession.saveLoginWithPassword(StubServer.GSON.fromJson(res.body(), new TypeToken<Result<UserLoginRes>>() {}.getType()), "04ab");
    }

    /** The start with alice's stored session, up to the home screen. */
    private MainActivity home() throws Exception {
        MmkvStore.putBoolean("agree_agreement", true);
        signIn();
        splashThenBehindTheGuard();
        MainActivity main = (MainActivity) next(MainActivity.class);
        assertEquals(main, MainActivity.instance);
        return main;
    }

    /** Runs the MeetingService the start asked for, as Android does, until the IM link is up. */
    private void startMeetingService() throws Exception {
        service = Robolectric.buildService(MeetingService.class, startedService(MeetingService.class)).create().startCommand(0, 1);
        await(() -> EcmClient.getInstance().isConnected());
        System.out.println("[start] MeetingService: registered, IM connected");
    }

    private static Intent startedService(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertTrue(type + " started", intent != null);
        return intent;
    }

    private static List<String> tabs(MainActivity main) {
        TabLayout tl = main.findViewById(R.id.tl_navigation);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tl.getTabCount(); i++) {
            names.add(((TextView) tl.getTabAt(i).getCustomView().findViewById(R.id.text1)).getText().toString());
        }
        return names;
    }

    /** Launches the splash as Android does; its guard stops it here, and the start goes on behind it. */
    private Activity splashThenBehindTheGuard() {
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
        } catch (RuntimeException e) {
            System.out.println("[start] the splash's signature guard stopped it: " + e);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StartupManager.getInstance().start(host, new StringListener() {
            @Override
            public void onFailure(int code, String msg) {
                System.out.println("[start] failed: " + code + " " + msg);
            }
        });
        return host;
    }

    /** Waits for the next screen the start opens, shows it, and prints its text. */
    private Activity next(Class<? extends Activity> expected) {
        Intent intent = awaitStart(expected, DialogActivity.class);
        Activity screen = show(intent);
        if (screen instanceof DialogActivity && expected != DialogActivity.class) {
            // A dialog on the way: agree to agreements, put an update off until later.
            boolean agreement = "AgreementDialog".equals(intent.getStringExtra("dialog_event_key"));
            screen.findViewById(agreement ? R.id.tv_dialog_yes : R.id.tv_dialog_no).performClick();
            return next(expected);
        }
        assertEquals(expected, screen.getClass());
        return screen;
    }

    /** The next started screen of one of the given kinds (others are passed over). */
    @SafeVarargs
    private static Intent awaitStart(Class<? extends Activity>... kinds) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                for (Class<?> k : kinds) {
                    if (k.getName().equals(i.getComponent().getClassName())) {
                        found[0] = i;
                        return true;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) {
        try {
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(screen);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void print(Activity screen) {
        System.out.println("[start] " + screen.getClass().getSimpleName() + ": " + screenText(screen));
    }

    private static String screenText(Activity screen) {
        StringBuilder sb = new StringBuilder();
        collect(screen.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
