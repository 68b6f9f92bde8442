package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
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
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.UserSession;
import com.google.gson.reflect.TypeToken;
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

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;

import api.model.Result;
import api.model.UserLoginRes;
import stubserver.StubServer;

/**
 * The start (README): the stub server, then the app as Android starts it (its Application, then the
 * launcher activity), printing what each screen shows. The splash's signature guard stops the start
 * in this host (it has no signing certificate); the start goes on behind it, at the splash's next
 * step, StartupManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubServer server;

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
        server.stop();
    }

    @Test
    public void firstRunShowsTheAgreementThenTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UlinkApplication);
        Activity host = splashThenBehindTheGuard();
        Activity login = next(host, LoginActivity.class);
        assertTrue(MmkvStore.getBoolean("agree_agreement", false));
    }

    @Test
    public void storedSessionOpensTheHomeScreen() throws Exception {
        MmkvStore.putBoolean("agree_agreement", true);
        String login = "{\"needSession\":true,\"loginType\":5,\"originType\":\"20\",\"userName\":\"alice\",\"password\":\"04ab\"}";
        HttpResponse<String> res = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Config.getVmsUrl() + "/admin/api/auth/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(login)).build(), HttpResponse.BodyHandlers.ofString());
        UserSession.saveLoginResult(StubServer.GSON.fromJson(res.body(), new TypeToken<Result<UserLoginRes>>() {}.getType()));
        Activity host = splashThenBehindTheGuard();
        Activity main = next(host, MainActivity.class);
        assertEquals(main, MainActivity.instance);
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
    private Activity next(Activity host, Class<? extends Activity> expected) {
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) intent = shadowOf(host).getNextStartedActivity();
            if (intent == null) sleep();
        }
        Class<? extends Activity> opened = DialogActivity.class.getName().equals(intent.getComponent().getClassName()) ? DialogActivity.class : expected;
        Activity screen = Robolectric.buildActivity(opened, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(screen);
        if (opened != expected) {
            // A dialog on the way: agree to agreements, put an update off until later.
            boolean agreement = "AgreementDialog".equals(intent.getStringExtra("dialog_event_key"));
            screen.findViewById(agreement ? R.id.tv_dialog_yes : R.id.tv_dialog_no).performClick();
            return next(host, expected);
        }
        assertEquals(expected, screen.getClass());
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

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
