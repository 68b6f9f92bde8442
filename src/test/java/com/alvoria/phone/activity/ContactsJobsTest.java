package com.alvoria.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.alvoria.phone.flutter.FlutterBridge;
import com.alvoria.phone.fragment.ContactFragment;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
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

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.model.Organization;
import api.model.Result;
import api.model.User;
import api.model.UserLoginRes;
import stubserver.StubServer;

/** The contacts tab, search, profile, stars (JOBS.md E1-E4) and a call from a profile (C5), on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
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

    /** Signs in as the password login does, with the IM address MeetingService keeps after the ECM register. */
    static void signIn(StubServer server, String loginId) throws Exception {
        MmkvStore.putBoolean("agree_agreement", true);
        String login = "{\"needSession\":true,\"loginType\":5,\"originType\":\"20\",\"userName\":\"" + loginId + "\",\"password\":\"04ab\"}";
        HttpResponse<String> res = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Config.getVmsUrl() + "/admin/api/auth/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(login)).build(), HttpResponse.BodyHandlers.ofString());
        UserSession.saveLoginWithPassword(StubServer.GSON.fromJson(res.body(), new TypeToken<Result<UserLoginRes>>() {}.getType()), "");
        MmkvStore.putString("im_api_server", server.url());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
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

    /** Home after sign-in (the start has set up the Flutter engine), on the contacts tab. */
    private ContactFragment contactsTab() throws Exception {
        signIn(server, "alice");
        FlutterBridge.init(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("JumpFromLogin", true)).setup().get();
        ViewPager2 pager = main.findViewById(R.id.vp_container);
        await(() -> pager.getAdapter() != null);
        List<Fragment> pages = ((FragmentTabAdapter) pager.getAdapter()).getFragments();
        int index = 0;
        while (!(pages.get(index) instanceof ContactFragment)) index++;
        ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(index).select();
        ContactFragment tab = (ContactFragment) pages.get(index);
        await(() -> tab.getView() != null && tab.getView().findViewById(R.id.rv_person) != null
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
}
