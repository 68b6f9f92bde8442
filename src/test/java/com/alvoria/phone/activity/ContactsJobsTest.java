/*
 * Drives the app's contacts features end to end under Robolectric against an in-process stub
 * server: the org tree and people lists, starring, contact search, the profile screen, an audio
 * call from a profile, the presence picker and the Flutter bridge routes. Most tests begin with
 * signIn. The tab tests then go through homeTab, which opens MainActivity and selects the tab
 * holding the wanted fragment. Assertions read screens through their views or adapters, and read
 * the stub server's seeded JSON while holding the server.im() monitor. Answers arrive on other
 * threads, so every check waits with await or AppRule.idle instead of sleeping.
 */
package com.alvoria.phone.activity;

import static com.alvoria.phone.AppRule.await;
import static com.alvoria.phone.AppRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alvoria.phone.AppRule;
import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.alvoria.phone.flutter.FlutterBridge;
import com.alvoria.phone.fragment.ContactFragment;
import com.alvoria.phone.service.CMServer;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.idlefish.flutterboost.FlutterBoost;
import com.mideto.ulink.poc.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import api.model.Organization;
import api.model.User;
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
    /**
     * The rule gives each test the stub server, opens activities and services, and keeps the atEnd
     * cleanups the call test registers.
     */
    @Rule
    public final AppRule app = new AppRule();
    /**
     * Taken from the rule in setUp so that tests and the stars helper can reach it directly.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = app.server;
    }

    /** The app started and alice signed in, with the IM address MeetingService keeps after the ECM register. */
    static void signIn(AppRule app) throws Exception {
        app.start("alice");
        MmkvStore.putString("im_api_server", app.server.url());
    }

    /**
     * Reads rows from the adapter's items rather than from bound views, so rows scrolled off
     * screen count too. Each item must be a User or an Organization; anything else throws a
     * ClassCastException in the cast.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object o : ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).items) {
            names.add(o instanceof User ? ((User) o).getName() : ((Organization) o).getName());
        }
        return names;
    }

    /** Alice's home after sign-in (the start has set up the Flutter engine), on the tab of the given page. */
    static <T extends Fragment> T homeTab(AppRule app, Class<T> type) throws Exception {
        signIn(app);
        FlutterBridge.init(RuntimeEnvironment.getApplication());
        MainActivity main = app.open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("JumpFromLogin", true));
        ViewPager2 pager = main.findViewById(R.id.vp_container);
        // The pager's adapter is set only after the activity opens, so its fragments cannot be
        // read before this wait passes.
        await(() -> pager.getAdapter() != null);
        List<Fragment> pages = ((FragmentTabAdapter) pager.getAdapter()).getFragments();
        // Linear scan for the first page of the requested type. With pages [A, ContactFragment,
        // B], index stops at 1 and tab 1 is selected. If no page matches, pages.get throws once
        // index passes the end.
        int index = 0;
        while (!type.isInstance(pages.get(index))) index++;
        ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(index).select();
        T tab = type.cast(pages.get(index));
        // Callers call findViewById on the returned fragment's view at once, so the view must
        // exist before returning.
        await(() -> tab.getView() != null);
        return tab;
    }

    private ContactFragment contactsTab() throws Exception {
        ContactFragment tab = homeTab(app, ContactFragment.class);
        // The person list's adapter is attached after the view exists, and both tests cast and
        // read that adapter, so the wait covers both.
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
        // Exact order matters: Alice is at index 0 and Bob at index 1, and the star checks below
        // and in the toggle test read index 1.
        assertEquals(List.of("Alice", "Bob"), names(people));
        // Alice's star list on the IM server holds Bob.
        await(() -> ((User) ((BaseRecyclerAdapter<?, ?>) people.getAdapter()).items.get(1)).isStar());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int index) {
        // XRecyclerView: row = index + 1 (its header is at 0)
        await(() -> list.findViewHolderForAdapterPosition(index + 1) != null);
        return list.findViewHolderForAdapterPosition(index + 1);
    }

    /**
     * Collects each entry's dstLoginName from the seeded star array for userId. If userId has no
     * entry, getAsJsonArray returns null and forEach throws a NullPointerException.
     */
    private List<String> stars(String userId) {
        List<String> ids = new ArrayList<>();
        // The walk over the shared seed JSON happens while holding server.im()'s monitor, as the
        // presence test's read does too.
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
        // The star flag can arrive after the rows do, so the wait covers both before the icon is
        // read.
        await(() -> names(people).size() == 2 && ((User) ((BaseRecyclerAdapter<?, ?>) people.getAdapter()).items.get(1)).isStar());
        View star = row(people, 1).itemView.findViewById(R.id.iv_star);
        assertTrue(star.isSelected());
        // The first click unstars Bob. The server's list for u1001 must drop u1002, and the icon
        // must deselect.
        star.performClick();
        await(() -> !stars("u1001").contains("u1002") && !star.isSelected());
        // The fragment's static starredTargets must drop Bob's ImKey as well, not only the server.
        assertFalse(ContactFragment.starredTargets.contains(new com.alvoria.phone.im.identity.ImKey("u1002")));
        // The second click must restore both the server entry and the selected icon.
        star.performClick();
        await(() -> stars("u1001").contains("u1002") && star.isSelected());
    }

    @Test
    public void searchFindsAContactAndOpensTheProfile() throws Exception {
        signIn(app);
        Activity search = app.open(SearchContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchContactActivity.class));
        EditText keyword = search.findViewById(R.id.et_search);
        RecyclerView people = search.findViewById(R.id.rv_person);
        // One request per keystroke: the list is that of the last keyword, whatever order the answers come in.
        for (String typed : new String[]{"l", "li", "lin"}) {
            keyword.setText(typed);
            // Runs the main looper after each keystroke, so each text change is handled before the
            // next one replaces it.
            AppRule.idle();
        }
        okhttp3.Dispatcher calls = AppRule.dispatcher();
        // Waits until no call tagged getUser is still running, so all three answers are in. The
        // idle that follows lets their results reach the list.
        await(() -> calls.runningCalls().stream().noneMatch(c -> "getUser".equals(c.request().tag())));
        AppRule.idle();
        // The last keyword "lin" matches no one, so the list is empty whatever "l" or "li"
        // answered.
        assertEquals(List.of(), names(people));
        keyword.setText("bo");
        await(() -> names(people).equals(List.of("Bob")));
        row(people, 0).itemView.performClick();
        // The shadow records the started intent instead of launching it, so its extras can be
        // checked here.
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1002", ((User) profile.getParcelableExtra("User")).getId());
    }

    /** The profile as the contact list opens it: the tapped row's User. */
    private UserInfoActivity profileOf(String userId) {
        // Only the id is set, as in a tapped row. The screen loads the rest, and a non-empty mail
        // field marks that the load has finished.
        User user = new User();
        user.setId(userId);
        UserInfoActivity profile = app.open(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("User", user));
        await(() -> !text(profile, R.id.tv_user_mail).isEmpty());
        return profile;
    }

    @Test
    public void profileShowsTheContactFromTheServer() throws Exception {
        signIn(app);
        UserInfoActivity profile = profileOf("u1002");
        assertEquals("Bob", text(profile, R.id.tv_user_name));
        // The department line joins the tenant name and the org name with a hyphen.
        assertEquals("Demo Tenant-Demo Org", text(profile, R.id.tv_user_department));
        assertEquals("13800000002", text(profile, R.id.tv_user_tele));
        assertEquals("bob@example.com", text(profile, R.id.tv_user_mail));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_message).getVisibility());
    }

    @Test
    public void audioCallFromAProfileRingsTheContactAndOpensTheCallScreen() throws Exception {
        signIn(app);
        // Granted up front, so the call button is not held back by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // One HTTP Basic header serves both Bob's register and Alice's service.
        String auth = "Basic " + Base64.getEncoder().encodeToString("emcu:emcu-secret".getBytes(StandardCharsets.UTF_8));
        // Bob is online in the CM room.
        List<String> bobHeard = new CopyOnWriteArrayList<>();
        // Bob's listeners are dynamic proxies. The call listener records "methodName callerUri"
        // for any callback whose last argument is a OneCall, such as "onIncomingCall 1001". The
        // conference listener ignores every callback.
        ConferenceRegister bob = new ConferenceRegister(server.url(), auth, "Bob", "1002", "Bob", "cm", (CallListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{CallListener.class}, (p, m, a) -> {
                    if (a != null && a[a.length - 1] instanceof OneCall) bobHeard.add(m.getName() + " " + ((OneCall) a[a.length - 1]).getCallerUri());
                    return null;
                }), (ConferenceListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ConferenceListener.class}, (p, m, a) -> null));
        // Registered before register and the wait below, so Bob logs out even if those fail.
        app.atEnd(bob::logout);
        bob.register(null);
        await(() -> bob.getStatus() == cm.model.call.RegisterStatus.CONNECTED);
        // Alice's CM registration, as MeetingService starts it after the ECM register; it ends with the test, as at logout.
        app.runService(CMServer.class, new Intent(RuntimeEnvironment.getApplication(), CMServer.class).putExtra("emcu_url", server.url())
                .putExtra("emcu_auth", auth).putExtra("cm_user_uri", "1001").putExtra("cm_user_name", "Alice").putExtra("cm_room_name", "cm"));
        app.atEnd(call.manager.CallManager.getInstance()::disconnect);
        // Alice's client exists only once the service has run, so the null check comes before the
        // status check.
        await(() -> call.manager.CallManager.getInstance().getClient() != null && call.manager.CallManager.getInstance().getClient().getStatus() == cm.model.call.RegisterStatus.CONNECTED);

        UserInfoActivity profile = profileOf("u1002");
        profile.findViewById(R.id.ll_audio_call).performClick();
        // Bob must be rung with Alice's URI, 1001.
        await(() -> bobHeard.contains("onIncomingCall 1001"));
        Intent[] screen = new Intent[1];
        // Each retry pops one intent from the started-activity queue into screen[0]. The wait
        // passes only when the popped intent is the call screen, so any intents queued earlier are
        // skipped.
        await(() -> (screen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && screen[0].getComponent().getClassName().equals(UlinkCallActivity.class.getName()));
        assertEquals("call_outgoing", screen[0].getStringExtra("call_direction"));
        // The read defaults to true, so a missing extra fails just as a video call would.
        assertFalse(screen[0].getBooleanExtra("call_video_call", true));
    }

    @Test
    public void presenceChoiceIsSentToTheImServer() throws Exception {
        signIn(app);
        // As the home screen's avatar menu opens it, with the current status.
        Activity status = app.open(ContainerActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("content_type", 6).putExtra("user_status", "1"));
        AppRule.idle();
        assertEquals(View.VISIBLE, status.findViewById(R.id.iv_offline_check).getVisibility());
        status.findViewById(R.id.rl_not_disturb).performClick();
        // The check moves at once on the click, before the server is reached.
        assertEquals(View.VISIBLE, status.findViewById(R.id.iv_not_disturb_check).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.iv_offline_check).getVisibility());
        await(() -> {
            synchronized (server.im()) {
                // The server's onlineStatus for u1001 must then become "2".
                return "2".equals(server.state().seed.getAsJsonObject("im").getAsJsonObject("onlineStatus").get("u1001").getAsString());
            }
        });
    }

    @Test
    public void flutterPagesReachNativeScreensAndChat() throws Exception {
        signIn(app);
        FlutterBridge.init(RuntimeEnvironment.getApplication());
        // Channels on the Dart executor's peer messenger act as the Dart side, both sending routes
        // and receiving events.
        BinaryMessenger dart = FlutterBoost.instance().getEngine().getDartExecutor().getPeer();
        List<Object> toDart = new CopyOnWriteArrayList<>();
        // Collects every event native code sends toward Dart on this channel.
        new EventChannel(dart, "im.ulinkChannel.from.mobile").listen(null, new EventChannel.EventSink() {
            public void success(Object event) { toDart.add(event); }
            public void error(String code, String message, Object details) { }
            public void endOfStream() { }
        });
        // A plain activity becomes the current one, and the native route's intent is then read
        // from its shadow.
        Activity home = app.open(Activity.class, null);
        // A chat page opens a contact's native profile ...
        new MethodChannel(dart, FlutterBoost.CHANNEL).invokeMethod("pushNativeRoute",
                Map.of("pageName", "page_native_contactUser", "arguments", Map.of("userId", "u1002")));
        AppRule.idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), opened.getComponent().getClassName());
        UserInfoActivity profile = app.open(UserInfoActivity.class, opened);
        await(() -> "Bob".equals(text(profile, R.id.tv_user_name)));
        // ... whose message button asks the Flutter side for the chat page.
        profile.findViewById(R.id.ll_message).performClick();
        // The first event is a JSON string that asks Dart to push the chat page for the contact.
        JsonObject push = StubServer.GSON.fromJson((String) toDart.get(0), JsonObject.class);
        assertEquals("pushChat", push.get("operation").getAsString());
        assertEquals("u1002", push.getAsJsonObject("data").get("targetId").getAsString());
        // A Flutter page pushed from Dart opens in the Flutter container.
        new MethodChannel(dart, FlutterBoost.CHANNEL).invokeMethod("pushFlutterRoute",
                Map.of("pageName", "page_userSetting", "arguments", Map.of("targetId", "u1002"), "uniqueId", "p1"));
        AppRule.idle();
        // The Flutter route starts from the profile, now the top activity, and must open
        // MyFlutterBoostActivity.
        Intent page = shadowOf(profile).getNextStartedActivity();
        assertEquals(MyFlutterBoostActivity.class.getName(), page.getComponent().getClassName());
        app.open(MyFlutterBoostActivity.class, page);
    }
}
