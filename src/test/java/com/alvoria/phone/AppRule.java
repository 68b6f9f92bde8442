/*
 * JUnit rule that gives each job test a fresh app around a stub server. before() reopens the tap
 * debounce, clears FileProvider's cached roots, starts the server and, if asked, points the app's
 * settings at it. Tests open screens and services through the rule so they are tracked, sign in
 * through the stub's login endpoint, and wait with await or awaitValue, which turn the main looper
 * until a condition holds. after() drains outstanding HTTP and ECM work, then closes screens,
 * services and extra links in that order. It logs out of ECM and drains again, and only then stops
 * the server and clears shared state.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvoria.phone.activity.SplashActivity;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.UserSession;
import com.google.gson.reflect.TypeToken;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.HttpClient2;
import com.mideto.im.common.protobuf.MsgInfo;
import com.mideto.im.sdk.ImEngine;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import api.model.Result;
import api.model.UserLoginRes;
import butterknife.internal.DebouncingOnClickListener;
import ecm.EcmClient;
import ecm.ImSignalingClient;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

/**
 * The app as a job test runs it (a JUnit rule, one per test): the stub server, with the app's own
 * server setting pointed at it; the start (the splash, stopped in this host by its signature guard)
 * and a session stored as the password login stores it; the screens and services a test opens; waits
 * that run the main looper until a condition holds. All test classes share one JVM, so when a test
 * ends nothing it started runs on into the next: the app's HTTP calls are answered while the screens
 * are open, then the screens and services are closed, the IM link ended and the server stopped.
 */
public class AppRule extends ExternalResource {
    /** The longest a wait may take, on a busy machine. */
    private static final long WAIT_MS = 20_000;

    /**
     * Public so tests can read its URL, port and state; replaced in every before().
     */
    public StubServer server;
    private final boolean pointed;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Cleanups registered with atEnd, run in registration order after screens and services are
     * closed.
     */
    private final List<Runnable> ends = new ArrayList<>();

    /** With the app's server setting pointed at the stub server. */
    public AppRule() {
        this(true);
    }

    /** pointed false: the app keeps its own server setting until the test points it (pointAtServer). */
    public AppRule(boolean pointed) {
        this.pointed = pointed;
    }

    @Override
    protected void before() throws Exception {
        // Reset first, so a debounce left shut by the previous test cannot swallow this test's
        // first tap.
        reopenTaps();
        // Cleared before as well as after, so roots cached earlier in this JVM do not reach this
        // test.
        forgetFileRoots();
        // The stub.port system property can fix the port; otherwise 0 is passed.
        server = StubServer.start(Integer.getInteger("stub.port", 0), Paths.get("stubs/server/seed.json"));
        if (pointed) pointAtServer();
    }

    @Override
    protected void after() {
        // The first settle sits in try, so the teardown below still runs if one of its waits times
        // out.
        try {
            settle();
        } finally {
            closeScreens();
            for (ServiceController<?> service : services) {
                try {
                    service.destroy();
                } catch (RuntimeException destroyedAlready) {
                    // the test stopped it itself
                }
            }
            for (Runnable end : ends) end.run();
            // ECM logout comes after the ends, and the second settle lets the logout's work finish
            // before the server goes away.
            EcmClient.getInstance().logout();
            try {
                settle();
            } finally {
                // The server stops in finally even if the second settle fails, and the looper then
                // runs once more for anything the stop posted.
                server.stop();
                idle();
                // Sticky EventBus events would otherwise reach subscribers in the next test in
                // this JVM.
                EventBus.getDefault().removeAllStickyEvents();
                forgetFileRoots();
            }
        }
    }

    /** Closes the screens opened so far, last first, as the user leaves them. */
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            // Each step is tried on its own, so the later steps of a screen already finished are
            // still attempted and the other screens are still closed.
            for (Runnable step : new Runnable[]{screen::pause, screen::stop, screen::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException alreadyPast) {
                    // the screen had left that state (finished, or stopped by its own guard)
                }
            }
        }
        // Cleared so a later call, including the one in after(), does not close the same screens
        // again.
        screens.clear();
    }

    /** The app's own server setting pointed at the stub server, as ServerSettingFragment applies it. */
    public void pointAtServer() {
        // Both settings are written before Config.getVmsUrl() is read for the two URLs below.
        MmkvStore.putString("sp_vms_host", "http://127.0.0.1");
        MmkvStore.putInt("sp_vms_port", server.port());
        CryptoConfig.setConfigUrl(Config.getVmsUrl() + "/admin/ecm/getISP");
        HttpClient2.init(Config.getVmsUrl() + "/admin/api/v2/auth/getSysTime");
    }

    /** The app launched: its splash, which the signature guard stops in this host (see AppStartTest); answers what stopped it. */
    public RuntimeException launch() {
        try {
            // Built through screen(), so the splash is tracked and closed at the end even when
            // setup throws.
            screen(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup();
            return null;
        } catch (RuntimeException guard) {
            // Returned rather than thrown, so a test can check what stopped the splash or ignore
            // it, as start() does.
            return guard;
        }
    }

    /** The app started (its splash) and the user (login id) signed in: agreements accepted, the session stored. */
    public void start(String user) throws Exception {
        launch();
        MmkvStore.putBoolean("agree_agreement", true);
        signIn(user);
    }

    /** The user (login id) signed in at the stub server, the session stored as the password login stores it. */
    public void signIn(String user) throws Exception {
        // The stored password is the same string login() sends.
        UserSession.saveLoginWithPassword(login(user), "04ab");
    }

    /** The VMS's answer to the user's (login id) sign-in, as the login screen sends it. */
    public Result<UserLoginRes> login(String user) throws Exception {
        String login = "{\"needSession\":true,\"loginType\":5,\"originType\":\"20\",\"userName\":\"" + user + "\",\"password\":\"04ab\"}";
        // Sent with the JDK's own HTTP client, not the app's, so this call is not counted by the
        // dispatcher that settle() waits on.
        HttpResponse<String> res = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.url() + "/admin/api/auth/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(login)).build(), HttpResponse.BodyHandlers.ofString());
        // Parsed with the stub server's Gson into the same Result type the app receives.
        return StubServer.GSON.fromJson(res.body(), new TypeToken<Result<UserLoginRes>>() {}.getType());
    }

    /** The user's (id) IM link, as MeetingService brings it up after the ECM register. */
    public void imLinkUp(String userId) {
        // A FlutterEngine is created before the IM transport is attached; the instance is not
        // kept.
        new FlutterEngine(RuntimeEnvironment.getApplication());
        // One fresh token from the stub's state serves both the transport and connect.
        String token = server.state().newImToken(userId);
        EcmClient.getInstance().setLoginName(userId);
        EcmClient.getInstance().attachTransport(new ImSignalingClient(false, server.url(), userId, token, "", "", "", server.url() + "/admin", null, ""));
        EcmClient.getInstance().connect(token, null);
        // Holds the test until ECM reports connected, running the looper in the meantime.
        await(EcmClient.getInstance()::isConnected);
    }

    /** Another user's (id) app on the IM server, a second IM engine, connected; what it receives goes to got. Closed when the test ends. */
    public MethodChannel imEngine(String user, List<MsgInfo.Msg> got) {
        BinaryMessenger messenger = new BinaryMessenger();
        // The engine is built on the messenger's peer and the channel on this end, under the
        // engine's channel name.
        new ImEngine(messenger.getPeer());
        MethodChannel engine = new MethodChannel(messenger, ImEngine.CHANNEL);
        atEnd(() -> engine.invokeMethod("engine:close", null)); // a link left open retries for the rest of the JVM
        engine.setMethodCallHandler((call, r) -> {
            try {
                // Messages arrive as protobuf bytes; any other call is recorded as a Msg whose
                // action is the call's argument as text, which is how the connect status is found
                // below.
                if (call.method.equals("engine:onMessage")) got.add(MsgInfo.Msg.parseFrom((byte[]) call.arguments));
                else got.add(MsgInfo.Msg.newBuilder().setAction(String.valueOf(call.arguments)).build());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // init gives the stub server as navi server and a fresh token for this user.
        engine.invokeMethod("engine:init", Map.of("naviServer", server.url(), "myId", user, "imToken", server.state().newImToken(user)));
        await(() -> got.stream().anyMatch(m -> m.getAction().equals("ConnectStatus.connected")));
        return engine;
    }

    /** What a test started that outlives it unless ended (another user's client): run when the test ends, once its screens and services are closed. */
    public void atEnd(Runnable end) {
        ends.add(end);
    }

    /** A screen as Android starts it with this intent (its own copy), not yet created; closed when the test ends. */
    public <T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
        // A null intent is passed on as null rather than copied.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent == null ? null : new Intent(intent));
        screens.add(screen);
        return screen;
    }

    /** A screen started with this intent and shown (created, started, resumed). */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        return screen(type, intent).setup().get();
    }

    /** The screen a started-activity intent names, shown. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent started) {
        try {
            // The activity class is loaded from the component's class name, so the intent must
            // name its component explicitly.
            return open((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A service run as Android runs a started one (created, then given the intent); destroyed when the test ends. */
    public <T extends Service> ServiceController<T> runService(Class<T> type, Intent intent) {
        ServiceController<T> service = Robolectric.buildService(type, intent);
        services.add(service);
        return service.create().startCommand(0, 1);
    }

    /** The next screen the app starts; it must be of the expected kind. */
    public static Intent next(Class<? extends Activity> expected) {
        // Takes exactly one entry from the started-activity queue: if that start is of another
        // kind, the assertion fails instead of skipping it.
        Intent started = awaitValue(shadowOf(RuntimeEnvironment.getApplication())::getNextStartedActivity);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The next start of a screen of one of the given kinds; starts of other screens are passed over. */
    @SafeVarargs
    public static Intent nextOf(Class<? extends Activity>... kinds) {
        return awaitValue(() -> {
            Intent i;
            // Each attempt drains the queue; starts that do not match are removed and are lost to
            // later next() calls.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                for (Class<?> k : kinds) {
                    if (k.getName().equals(i.getComponent().getClassName())) return i;
                }
            }
            return null;
        });
    }

    /** The next start of a service of that type; starts of other services are passed over. */
    public static Intent startedService(Class<? extends Service> type) {
        return awaitValue(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (type.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
    }

    /** Runs what is queued on the main looper (answers of the app's calls, posted work). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (asked once per turn); fails after WAIT_MS. */
    public static void await(BooleanSupplier condition) {
        // Boolean.TRUE means met and null means not yet, so awaitValue's null test decides.
        awaitValue(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /** Runs the main looper until the supplier gives a value (asked once per turn), and returns it; fails after WAIT_MS. */
    public static <T> T awaitValue(Supplier<T> value) {
        // The deadline uses nanoTime, which wall-clock changes do not affect; 20,000 ms times
        // 1,000,000 is 2e10 ns, well within a long.
        long end = System.nanoTime() + WAIT_MS * 1_000_000;
        while (true) {
            idle();
            T v = value.get();
            if (v != null) return v;
            // Checked after the value, so a value that appears right at the deadline is still
            // returned.
            if (System.nanoTime() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The app's HTTP calls all answered, the IM link's observers handed what EcmClient passes on
     * from its worker threads, and what these posted run on the main looper.
     */
    public static void settle() {
        Dispatcher calls = dispatcher();
        // Repeats until a whole round ends with no HTTP calls and an idle looper, so a chain of
        // call, answer and new call is followed to its end.
        do {
            // ECM workers are drained on both sides of the looper run, because an answer can post
            // work and posted work can hand new work to ECM.
            await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
            drainEcm();
            idle();
            drainEcm();
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits for what EcmClient's workers (one thread each) have been given so far. */
    private static void drainEcm() {
        try {
            // Submitting and awaiting an empty task on a single-thread executor returns only after
            // everything queued before it; requestExecutor goes first, so callbacks it queues are
            // caught by the second wait.
            for (String worker : new String[]{"requestExecutor", "callbackExecutor"}) {
                Field f = EcmClient.class.getDeclaredField(worker);
                f.setAccessible(true);
                ((ExecutorService) f.get(EcmClient.getInstance())).submit(() -> { }).get(WAIT_MS, TimeUnit.MILLISECONDS);
            }
        } catch (ReflectiveOperationException | InterruptedException | ExecutionException | TimeoutException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dispatcher of the app's HTTP calls. */
    public static Dispatcher dispatcher() {
        try {
            // okHttpClient is reached by reflection on HttpClient's singleton; if it cannot be
            // found, that surfaces here as IllegalStateException.
            Method client = HttpClient.class.getDeclaredMethod("okHttpClient");
            client.setAccessible(true);
            return ((OkHttpClient) client.invoke(HttpClient.getInstance())).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A tap can leave ButterKnife's click debounce shut: its re-open is posted to the main looper,
     * which Robolectric clears between tests. Reopened before each test, and by tests that tap again
     * before the looper has run.
     */
    public static void reopenTaps() {
        try {
            Field open = DebouncingOnClickListener.class.getDeclaredField("enabled");
            open.setAccessible(true);
            open.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** FileProvider keeps the roots it found (a test's own files dir) for the JVM. */
    private static void forgetFileRoots() {
        try {
            // sCache is static and is cleared in place, so later FileProvider lookups rebuild
            // their roots for the current test's files dir.
            Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String text(Activity screen, int id) {
        // Casts the view to TextView, so the id must name a TextView on that screen.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
