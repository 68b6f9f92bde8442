package com.alvoria.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.alvoria.phone.flutter.FlutterBridge;
import com.alvoria.phone.fragment.ContactFragment;
import com.alvoria.phone.service.CMServer;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.FlutterBoost;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient2;
import com.mideto.ulink.poc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import api.model.Organization;
import api.model.Result;
import api.model.User;
import api.model.UserLoginRes;
import app.callback.CallListener;
import app.callback.ConferenceListener;
import cm.model.call.OneCall;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import owt.conference.Participant;
import sip.rtc.ConferenceRegister;
import stubserver.StubServer;

/** The contacts tab, search, profile, stars (JOBS.md E1-E4) and a call from a profile (C5), on the stub server. */
// A sandbox of their own (its instrumentation differs by a package with no classes): the singletons these jobs set
// up (call manager, Flutter engine, IM client, session) do not carry over into other test classes.
@org.robolectric.annotation.Config(instrumentedPackages = "com.alvoria.phone.activity.jobs")
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = serve();
    }

    /** The stub server, and the app's own server setting pointed at it, as ServerSettingFragment applies it. */
    static StubServer serve() throws Exception {
        StubServer server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
        MmkvStore.putString("sp_vms_host", "http://127.0.0.1");
        MmkvStore.putInt("sp_vms_port", server.port());
        CryptoConfig.setConfigUrl(Config.getVmsUrl() + "/admin/ecm/getISP");
        HttpClient2.init(Config.getVmsUrl() + "/admin/api/v2/auth/getSysTime");
        return server;
    }

    /** The screens a test opens; each is closed when the test ends, as the user leaves them, so none lives on into the next test. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen;
    }

    static void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            for (Runnable step : new Runnable[]{screen::pause, screen::stop, screen::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException alreadyPast) {
                    // the screen had left that state (finished, or stopped by its own guard)
                }
            }
        }
        screens.clear();
    }

    @After
    public void tearDown() {
        closeScreens();
        // Runs what a click left queued (ButterKnife re-enables clicks from the main looper) before the looper is reset.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * The app launched (its splash, stopped here by its signature guard as in AppStartTest), then
     * signed in as the password login does, with the IM address MeetingService keeps after the ECM register.
     */
    static void signIn(StubServer server, String loginId) throws Exception {
        try {
            launch(SplashActivity.class).setup();
        } catch (RuntimeException guard) {
            // the guard stops the splash in this host
        }
        MmkvStore.putBoolean("agree_agreement", true);
        String login = "{\"needSession\":true,\"loginType\":5,\"originType\":\"20\",\"userName\":\"" + loginId + "\",\"password\":\"04ab\"}";
        HttpResponse<String> res = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Config.getVmsUrl() + "/admin/api/auth/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(login)).build(), HttpResponse.BodyHandlers.ofString());
        UserSession.saveLoginWithPassword(StubServer.GSON.fromJson(res.body(), new TypeToken<Result<UserLoginRes>>() {}.getType()), "");
        MmkvStore.putString("im_api_server", server.url());
    }

    /** Runs the main looper until the condition holds (it is asked once per turn), failing after about 20 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object o : ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).items) {
            names.add(o instanceof User ? ((User) o).getName() : ((Organization) o).getName());
        }
        return names;
    }

    /** Alice's home after sign-in (the start has set up the Flutter engine), on the tab of the given page. */
    static <T extends Fragment> T homeTab(StubServer server, Class<T> type) throws Exception {
        signIn(server, "alice");
        FlutterBridge.init(RuntimeEnvironment.getApplication());
        MainActivity main = launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("JumpFromLogin", true)).setup().get();
        ViewPager2 pager = main.findViewById(R.id.vp_container);
        await(() -> pager.getAdapter() != null);
        List<Fragment> pages = ((FragmentTabAdapter) pager.getAdapter()).getFragments();
        int index = 0;
        while (!type.isInstance(pages.get(index))) index++;
        ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(index).select();
        T tab = type.cast(pages.get(index));
        await(() -> tab.getView() != null);
        return tab;
    }

    private ContactFragment contactsTab() throws Exception {
        ContactFragment tab = homeTab(server, ContactFragment.class);
        await(() -> tab.getView().findViewById(R.id.rv_person) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.rv_person)).getAdapter() != null);
        return tab;
    }

    @Test
    public void contactsTabShowsTheOrgTreeWithItsUsersAndStars() throws Exception {
        ContactFragment tab = contactsTab();
        RecyclerView orgs = tab.getView().findViewById(R.id.rv_org);
        RecyclerView people = tab.getView().findViewById(R.id.rv_person);
        await(() -> orgs.getAdapter() != null && names(orgs).contains("Demo Org"));
        assertEquals(List.of("Alice", "Bob"), names(people));
        // Alice's star list on the IM server holds Bob.
        await(() -> ((User) ((BaseRecyclerAdapter<?, ?>) people.getAdapter()).items.get(1)).isStar());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int index) throws InterruptedException {
        // XRecyclerView: row = index + 1 (its header is at 0)
        await(() -> list.findViewHolderForAdapterPosition(index + 1) != null);
        return list.findViewHolderForAdapterPosition(index + 1);
    }

    private List<String> stars(String userId) {
        List<String> ids = new ArrayList<>();
        synchronized (server.im()) {
            server.state().seed.getAsJsonObject("im").getAsJsonObject("stars").getAsJsonArray(userId)
                    .forEach(e -> ids.add(e.getAsJsonObject().get("dstLoginName").getAsString()));
        }
        return ids;
    }

    @Test
    public void starTogglesAContactOnTheImServer() throws Exception {
        ContactFragment tab = contactsTab();
        RecyclerView people = tab.getView().findViewById(R.id.rv_person);
        await(() -> names(people).size() == 2 && ((User) ((BaseRecyclerAdapter<?, ?>) people.getAdapter()).items.get(1)).isStar());
        View star = row(people, 1).itemView.findViewById(R.id.iv_star);
        assertTrue(star.isSelected());
        star.performClick();
        await(() -> !stars("u1001").contains("u1002") && !star.isSelected());
        assertFalse(ContactFragment.starredTargets.contains(new com.alvoria.phone.im.identity.ImKey("u1002")));
        star.performClick();
        await(() -> stars("u1001").contains("u1002") && star.isSelected());
    }

    @Test
    public void searchFindsAContactAndOpensTheProfile() throws Exception {
        signIn(server, "alice");
        Activity search = launch(SearchContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchContactActivity.class)).setup().get();
        EditText keyword = search.findViewById(R.id.et_search);
        RecyclerView people = search.findViewById(R.id.rv_person);
        // One request per keystroke: the list is that of the last keyword, whatever order the answers come in.
        for (String typed : new String[]{"l", "li", "lin"}) {
            keyword.setText(typed);
            shadowOf(Looper.getMainLooper()).idle();
        }
        java.lang.reflect.Field client = HttpClient2.class.getSuperclass().getDeclaredField("okHttpClient");
        client.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) client.get(HttpClient2.getInstance())).dispatcher();
        await(() -> calls.runningCalls().stream().noneMatch(c -> "getUser".equals(c.request().tag())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), names(people));
        keyword.setText("bo");
        await(() -> names(people).equals(List.of("Bob")));
        row(people, 0).itemView.performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1002", ((User) profile.getParcelableExtra("User")).getId());
    }

    /** The profile as the contact list opens it: the tapped row's User. */
    private UserInfoActivity profileOf(String userId) throws InterruptedException {
        User user = new User();
        user.setId(userId);
        UserInfoActivity profile = launch(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("User", user)).setup().get();
        await(() -> !text(profile, R.id.tv_user_mail).isEmpty());
        return profile;
    }

    @Test
    public void profileShowsTheContactFromTheServer() throws Exception {
        signIn(server, "alice");
        UserInfoActivity profile = profileOf("u1002");
        assertEquals("Bob", text(profile, R.id.tv_user_name));
        assertEquals("Demo Tenant-Demo Org", text(profile, R.id.tv_user_department));
        assertEquals("13800000002", text(profile, R.id.tv_user_tele));
        assertEquals("bob@example.com", text(profile, R.id.tv_user_mail));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_message).getVisibility());
    }

    @Test
    public void audioCallFromAProfileRingsTheContactAndOpensTheCallScreen() throws Exception {
        signIn(server, "alice");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        String auth = "Basic " + Base64.getEncoder().encodeToString("emcu:emcu-secret".getBytes(StandardCharsets.UTF_8));
        // Bob is online in the CM room.
        List<String> bobHeard = new CopyOnWriteArrayList<>();
        ConferenceRegister bob = new ConferenceRegister(server.url(), auth, "Bob", "1002", "Bob", "cm", (CallListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{CallListener.class}, (p, m, a) -> {
                    if (a != null && a[a.length - 1] instanceof OneCall) bobHeard.add(m.getName() + " " + ((OneCall) a[a.length - 1]).getCallerUri());
                    return null;
                }), (ConferenceListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ConferenceListener.class}, (p, m, a) -> null));
        bob.register(null);
        await(() -> bob.getToken() != null);
        // Alice's CM registration, as MeetingService starts it after the ECM register.
        org.robolectric.android.controller.ServiceController<CMServer> cm = Robolectric.buildService(CMServer.class, new Intent(RuntimeEnvironment.getApplication(), CMServer.class).putExtra("emcu_url", server.url())
                .putExtra("emcu_auth", auth).putExtra("cm_user_uri", "1001").putExtra("cm_user_name", "Alice").putExtra("cm_room_name", "cm"));
        cm.create().startCommand(0, 1);
        await(() -> call.manager.CallManager.getInstance().getClient() != null && call.manager.CallManager.getInstance().getClient().getToken() != null);

        UserInfoActivity profile = profileOf("u1002");
        profile.findViewById(R.id.ll_audio_call).performClick();
        await(() -> bobHeard.contains("onCallHold 1001"));
        Intent[] screen = new Intent[1];
        await(() -> (screen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && screen[0].getComponent().getClassName().equals(UlinkCallActivity.class.getName()));
        assertEquals("call_outgoing", screen[0].getStringExtra("call_direction"));
        assertFalse(screen[0].getBooleanExtra("call_video_call", true));
        // Signed out as at logout: the CM service stops and the registration ends.
        bob.logout();
        cm.destroy();
        call.manager.CallManager.getInstance().disconnect();
    }

    @Test
    public void presenceChoiceIsSentToTheImServer() throws Exception {
        signIn(server, "alice");
        // As the home screen's avatar menu opens it, with the current status.
        Activity status = launch(ContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("content_type", 6).putExtra("user_status", "1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, status.findViewById(R.id.iv_offline_check).getVisibility());
        status.findViewById(R.id.rl_not_disturb).performClick();
        assertEquals(View.VISIBLE, status.findViewById(R.id.iv_not_disturb_check).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.iv_offline_check).getVisibility());
        await(() -> {
            synchronized (server.im()) {
                return "2".equals(server.state().seed.getAsJsonObject("im").getAsJsonObject("onlineStatus").get("u1001").getAsString());
            }
        });
    }

    @Test
    public void flutterPagesReachNativeScreensAndChat() throws Exception {
        signIn(server, "alice");
        FlutterBridge.init(RuntimeEnvironment.getApplication());
        BinaryMessenger dart = FlutterBoost.instance().getEngine().getDartExecutor().getPeer();
        List<Object> toDart = new CopyOnWriteArrayList<>();
        new EventChannel(dart, "im.ulinkChannel.from.mobile").listen(null, new EventChannel.EventSink() {
            public void success(Object event) { toDart.add(event); }
            public void error(String code, String message, Object details) { }
            public void endOfStream() { }
        });
        Activity home = launch(Activity.class).setup().get();
        // A chat page opens a contact's native profile ...
        new MethodChannel(dart, FlutterBoost.CHANNEL).invokeMethod("pushNativeRoute",
                Map.of("pageName", "page_native_contactUser", "arguments", Map.of("userId", "u1002")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), opened.getComponent().getClassName());
        UserInfoActivity profile = launch(UserInfoActivity.class, opened).setup().get();
        await(() -> "Bob".equals(text(profile, R.id.tv_user_name)));
        // ... whose message button asks the Flutter side for the chat page.
        profile.findViewById(R.id.ll_message).performClick();
        JsonObject push = StubServer.GSON.fromJson((String) toDart.get(0), JsonObject.class);
        assertEquals("pushChat", push.get("operation").getAsString());
        assertEquals("u1002", push.getAsJsonObject("data").get("targetId").getAsString());
        // A Flutter page pushed from Dart opens in the Flutter container.
        new MethodChannel(dart, FlutterBoost.CHANNEL).invokeMethod("pushFlutterRoute",
                Map.of("pageName", "page_userSetting", "arguments", Map.of("targetId", "u1002"), "uniqueId", "p1"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(profile).getNextStartedActivity();
        assertEquals(MyFlutterBoostActivity.class.getName(), page.getComponent().getClassName());
        launch(MyFlutterBoostActivity.class, page).setup();
    }
}
