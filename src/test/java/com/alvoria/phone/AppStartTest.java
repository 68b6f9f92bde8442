package com.alvoria.phone;

import static com.alvoria.phone.AppRule.await;
import static com.alvoria.phone.AppRule.nextOf;
import static com.alvoria.phone.AppRule.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoria.phone.activity.DialogActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.service.CMServer;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.MmkvStore;
import com.google.android.material.tabs.TabLayout;
import com.idlefish.flutterboost.FlutterBoost;
import com.mideto.base.http.callback.StringListener;
import com.mideto.ulink.poc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ecm.EcmClient;
import io.flutter.plugin.common.MethodChannel;

/**
 * The start (README): the stub server, then the app as Android starts it (its Application, then the
 * launcher activity), printing what each screen shows. The splash's signature guard stops the start
 * in this host (it has no signing certificate); the start goes on behind it, at the splash's next
 * step, StartupManager. With a session, MeetingService is then run from the intent the start gave it,
 * as Android runs a started service. One test per job: A1 start-up, A7 home, A8 ECM/IM session,
 * A9 session expiry, A10 the disabled-account dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final AppRule app = new AppRule();
    private ServiceController<MeetingService> service;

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
        assertEquals("u1001", app.server.state().terminals.get("alice-ANDROID").get("userId").getAsString());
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
        app.server.im().kick("u1001");
        ActivityController<DialogActivity> shown = app.screen(DialogActivity.class, nextOf(DialogActivity.class)).setup();
        print(shown.get());
        assertTrue(screenText(shown.get()).contains(main.getString(R.string.login_invalid)));
        assertEquals("", MmkvStore.getString("sp_token", ""));
        // Turned with the dialog up: the dialog made again still answers its button.
        shown.recreate();
        shown.get().findViewById(R.id.tv_dialog_yes).performClick();
        show(nextOf(LoginActivity.class));
    }

    /** A8: a network change that brings a new ISP registers the terminal again, on that ISP. */
    @Test
    public void ispChangeRegistersAgain() throws Exception {
        home();
        startMeetingService();
        app.server.state().seed.addProperty("isp", "isp-b");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        service.withIntent(startedService(MeetingService.class)).startCommand(0, 2);
        await(() -> "isp-b".equals(app.server.state().terminals.get("alice-ANDROID").get("ispName").getAsString())
                && EcmClient.getInstance().isConnected());
    }

    /** A9: the server has ended the session the app still holds; its answer leads to the login screen. */
    @Test
    public void expiredSessionOpensTheLoginScreen() throws Exception {
        MmkvStore.putBoolean("agree_agreement", true);
        app.server.state().seed.addProperty("tokenLifetimeSeconds", 0);
        app.signIn("alice");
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
        show(nextOf(LoginActivity.class));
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
        Activity dialog = show(nextOf(DialogActivity.class));
        assertTrue(screenText(dialog).contains("您的帐号已被禁用！"));
        assertEquals("", MmkvStore.getString("sp_token", ""));
    }

    /** The start with alice's stored session, up to the home screen. */
    private MainActivity home() throws Exception {
        MmkvStore.putBoolean("agree_agreement", true);
        app.signIn("alice");
        splashThenBehindTheGuard();
        MainActivity main = (MainActivity) next(MainActivity.class);
        assertEquals(main, MainActivity.instance);
        return main;
    }

    /** Runs the MeetingService the start asked for, as Android does, until the IM link is up. */
    private void startMeetingService() {
        service = app.runService(MeetingService.class, startedService(MeetingService.class));
        await(() -> EcmClient.getInstance().isConnected());
        System.out.println("[start] MeetingService: registered, IM connected");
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
    private void splashThenBehindTheGuard() {
        System.out.println("[start] the splash's signature guard stopped it: " + app.launch());
        StartupManager.getInstance().start(app.open(Activity.class, null), new StringListener() {
            @Override
            public void onFailure(int code, String msg) {
                System.out.println("[start] failed: " + code + " " + msg);
            }
        });
    }

    /** Waits for the next screen the start opens, shows it, and prints its text. */
    private Activity next(Class<? extends Activity> expected) {
        Intent intent = nextOf(expected, DialogActivity.class);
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

    private Activity show(Intent intent) {
        Activity screen = app.open(intent);
        AppRule.idle();
        print(screen);
        return screen;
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
}
