/*
 * Robolectric tests that drive the app's live-streaming screens end to end against a stub server
 * that the AppRule owns and the app talks to. Before each test the rule launches the app. Each
 * test then signs a user in, opens screens, taps views and answers activity results by hand, and
 * checks what both the screens and the server's state show. openRoom is the common way in: it
 * signs in Alice, brings her IM link up and waits for the video fragment of live1's room. The
 * find, items, click and firstRadio helpers dig fragments, list data, rows and radio buttons out
 * of the view tree so the tests can poll them with await.
 */
package com.alvoria.phone.activity;

import static com.alvoria.phone.AppRule.await;
import static com.alvoria.phone.AppRule.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import com.alvoria.phone.AppRule;
import com.alvoria.phone.adapter.LiveListAdapter;
import com.alvoria.phone.adapter.SignInListAdapter;
import com.alvoria.phone.fragment.LiveListFragment;
import com.alvoria.phone.fragment.LivingVideoFragment;
import com.alvoria.phone.fragment.QuestionnaireFragment;
import com.alvoria.phone.fragment.SignHistoryListFragment;
import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.model.Config;
import com.google.protobuf.ByteString;
import com.mideto.im.common.protobuf.MsgInfo;
import com.mideto.ulink.poc.R;

import ecm.model.LiveInfo;
import ecm.EcmClient;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.tencent.rtmp.TXLivePlayer;
import me.rosuh.filepicker.FilePickerActivity;
import stubserver.State;
import stubserver.StubServer;

/** The live screens (JOBS.md D1-D5) against the stub server, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    /**
     * The rule supplies the stub server, the launch and sign-in steps, and the await/next helpers
     * that every test leans on.
     */
    @Rule
    public final AppRule app = new AppRule();
    /**
     * Copied from the rule in start so tests can read the server's URL and its IM and state
     * objects directly.
     */
    private StubServer server;

    @Before
    public void start() {
        // Taken before launch so the field is set whatever launch does.
        server = app.server;
        app.launch();
    }

    @After
    public void stop() {
        // Undoes the touch mode the live-list test turns on, so a later test does not start in it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** Alice signed in with her IM link up (as MeetingService brings it up), in live1's room. */
    private ActivityController<LivingAcitivity> openRoom() throws Exception {
        // The room needs a signed-in user and an IM link; without the link no viewer would reach
        // the server's IM side.
        app.signIn("alice");
        app.imLinkUp("u1001");
        // The room is chosen only by the ulink_confid extra, here live1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivingAcitivity.class).putExtra("ulink_confid", "live1");
        ActivityController<LivingAcitivity> room = app.screen(LivingAcitivity.class, intent).setup();
        // setup() returns before the room has loaded its live, so the test waits until the video
        // fragment is attached somewhere in the fragment tree.
        await(() -> find(room.get().getSupportFragmentManager(), LivingVideoFragment.class) != null);
        return room;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return (T) f;
            // Only added fragments are searched into; a fragment that is not added is skipped, not
            // recursed.
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    private static List<?> items(RecyclerView list) {
        // An unset adapter reads as an empty list, so await conditions can poll before the list is
        // bound; any adapter that is set must be a BaseRecyclerAdapter or the cast throws.
        return list.getAdapter() == null ? List.of() : ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).items;
    }

    private static void click(RecyclerView list, int position) {
        // Measured and laid out at a fixed 1080x1920 so view holders exist; without a layout
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the main-looper work the click posted, so its effects are visible when the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveListShowsBannersAndTypesFiltersByTypeAndSearchOpensALive() throws Exception {
        app.signIn("alice");
        // Touch mode makes focus behave as on a tapped device; the search field further down
        // depends on focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user taps
        FragmentActivity home = app.open(FragmentActivity.class, null);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LiveListFragment()).commitNow();
        RecyclerView types = home.findViewById(R.id.rv_live_category);
        RecyclerView lives = home.findViewById(R.id.rv_live_list);
        ViewGroup banners = home.findViewById(R.id.ll_indicators);
        // Three category rows, two live rows and one banner indicator mean all three requests have
        // answered.
        await(() -> items(types).size() == 3 && items(lives).size() == 2 && banners.getChildCount() == 1); // one banner live
        // Row 0 is the list header, so position 1 is the first live, live1.
        click(lives, 1); // live1, after the header, with its time
        assertEquals("2026-12-15 10:00", ((TextView) lives.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_live_time)).getText().toString());
        // The tap must have started the room for live1.
        assertEquals("live1", next(LivingAcitivity.class).getStringExtra("ulink_confid"));

        // Position 1 in the category list is the 培训 category; picking it filters the lives to
        // live2 only.
        click(types, 1); // 培训
        await(() -> items(lives).size() == 1);
        assertEquals("live2", ((LiveInfo) items(lives).get(0)).getId());

        // Focusing the search field is what opens the search screen, whose intent is taken next.
        home.findViewById(R.id.et_live_search).requestFocus();
        SearchLiveActivity search = app.open(SearchLiveActivity.class, next(SearchLiveActivity.class));
        ((EditText) search.findViewById(R.id.et_live_search)).setText("发布");
        RecyclerView found = search.findViewById(R.id.rv_live_list);
        // The result list counts only once its adapter is a LiveListAdapter; with 发布 as the query
        // one live matches.
        await(() -> found.getAdapter() instanceof LiveListAdapter && items(found).size() == 1);
        // Position 1 is the single hit below the header.
        click(found, 1); // row 0 after the header
        assertEquals("live1", next(LivingAcitivity.class).getStringExtra("ulink_confid"));
    }

    @Test
    public void signedInViewerPlaysJoinsSharesAndLeavesTheLive() throws Exception {
        ActivityController<LivingAcitivity> controller = openRoom();
        LivingAcitivity room = controller.get();
        // The video fragment receives the stream URL built from the server's base URL and the live
        // id.
        assertEquals(server.url() + "/live/live1.flv",
                find(room.getSupportFragmentManager(), LivingVideoFragment.class).getArguments().getString("living_url"));
        // Joining shows up on the server as u1001 among live1's viewers.
        await(() -> server.im().viewers("live1").contains("u1001"));
        await(() -> "新品发布会".contentEquals(((TextView) room.findViewById(R.id.tv_live_title)).getText()));
        assertEquals("2026-12-15 10:00", ((TextView) room.findViewById(R.id.tv_live_start_time)).getText().toString());
        // The player is a private field, read by reflection to check that the stream actually
        // plays.
        Field player = LivingVideoFragment.class.getDeclaredField("player"); // the live runs: its stream plays
        player.setAccessible(true);
        assertTrue(((TXLivePlayer) player.get(find(room.getSupportFragmentManager(), LivingVideoFragment.class))).isPlaying());

        // The header's title, sized once the header is laid out, keeps clear of the share button.
        View header = room.findViewById(R.id.header);
        View title = header.findViewById(R.id.tv_title);
        // The title's width is set only after the header's layout; the wait needs both a set width
        // and a layout that applied it.
        await(() -> title.getLayoutParams().width > 0 && title.getWidth() == title.getLayoutParams().width);
        // Its right edge must not pass the left edge of the share button.
        assertTrue(title.getRight() <= header.findViewById(R.id.iv_option1).getLeft());
        // The share button opens the share panel as a fragment tagged ShareFragment once the
        // looper idles.
        room.findViewById(R.id.iv_option1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The link icon in that panel copies live1's link to the clipboard.
        room.getSupportFragmentManager().findFragmentByTag("ShareFragment").getView().findViewById(R.id.iv_link).performClick();
        ClipboardManager clip = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Tearing the room down must take Alice out of live1's viewer list on the server.
        controller.pause().stop().destroy();
        await(() -> server.im().viewers("live1").isEmpty());
    }

    @Test
    public void roomRefusesUsersOffTheListAndSendsGuestsOfALoginOnlyLiveToLogin() throws Exception {
        // Bob is signed in but not allowed to watch live2.
        app.signIn("bob"); // not on live2's list
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivingAcitivity.class).putExtra("ulink_confid", "live2");
        LivingAcitivity refused = app.open(LivingAcitivity.class, intent);
        // The room closes itself and shows a no-permission toast.
        await(refused::isFinishing);
        assertEquals("暂无权限观看", ShadowToast.getTextOfLatestToast());

        // An empty stored user id makes the app treat the user as a guest.
        MmkvStore.putString("sp_userid", ""); // a guest
        LivingAcitivity guest = app.open(LivingAcitivity.class, intent);
        await(guest::isFinishing);
        // A guest is sent to the login screen instead of into the room.
        next(LoginActivity.class);
    }

    @Test
    public void commentIsSentAndShownAndLikesAreCountedOnce() throws Exception {
        LivingAcitivity room = openRoom().get();
        // The message input may not exist right away, so the test waits for it.
        await(() -> room.findViewById(R.id.et_message) != null);
        EditText input = room.findViewById(R.id.et_message);
        input.setText("你好");
        // The IME send action is what sends the message; no button is pressed.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        RecyclerView messages = room.findViewById(R.id.rv_msg_list);
        // The sent comment counts as shown once a list item has a status whose value is SUCCESS.
        await(() -> items(messages).stream().anyMatch(m -> ((AggregateMessage) m).getStatus() != null
                && ((AggregateMessage) m).getStatus().getStatus() == AggregateMessage.TranslateStatus.Status.SUCCESS));
        // A bracketed number past the last code point is no emoji code: it goes as typed.
        input.setText("[2000000]");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The field clears after the send, so the bracketed text was accepted as typed.
        assertEquals("", input.getText().toString());

        room.findViewById(R.id.iv_like).performClick();
        // The like count updates locally at once.
        assertEquals("1", ((TextView) room.findViewById(R.id.tv_like_count)).getText().toString());
        // The server records exactly one like for live1.
        await(() -> server.im().likes.getOrDefault("live1", 0L) == 1L);
    }

    @Test
    public void questionnaireOpensALotteryThatIsDrawnAndClaimedThenSignIn() throws Exception {
        LivingAcitivity room = openRoom().get();
        View questions = room.findViewById(R.id.iv_questions);
        // The questionnaire icon appears only once the room knows of a questionnaire.
        await(() -> questions.getVisibility() == View.VISIBLE);
        questions.performClick();
        // The pending questionnaires are listed in a popup window, reached through the latest
        // popup.
        RecyclerView pending = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_question);
        // Position 1 is the questionnaire below the header.
        click(pending, 1); // the questionnaire, after the header
        QuestionnaireFragment form = (QuestionnaireFragment) room.getSupportFragmentManager().findFragmentByTag("questionnaire");
        // The form is ready once its view holds a radio button.
        await(() -> form.getView() != null && firstRadio(form.getView()) != null);
        // Submitting with the required answer unset must be refused with a toast.
        form.getView().findViewById(R.id.btn_submit_answer).performClick(); // the required answer missing
        assertEquals("整体评价是必填项！", ShadowToast.getTextOfLatestToast());
        // Lets the toast's queued work run before the answer is set.
        shadowOf(Looper.getMainLooper()).idle();
        firstRadio(form.getView()).setChecked(true);
        form.getView().findViewById(R.id.btn_submit_answer).performClick();

        // The answer opens the lottery tied to it: the wheel, a win, the claim form.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lucky_wheel_view) != null);
        ViewGroup wheel = ShadowDialog.getLatestDialog().findViewById(R.id.lucky_wheel_view);
        // Child 1 of the wheel view is the view tapped to start the draw.
        wheel.getChildAt(1).performClick();
        // A win shows a dialog whose confirm button opens the claim form.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The claim form is the latest dialog after confirming.
        Dialog claim = ShadowDialog.getLatestDialog();
        ((EditText) claim.findViewById(R.id.et_name)).setText("Alice");
        ((EditText) claim.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) claim.findViewById(R.id.et_company)).setText("Demo Org");
        ((EditText) claim.findViewById(R.id.et_address)).setText("Beijing");
        // Saving the claim with all four fields filled must end in the success toast.
        claim.findViewById(R.id.tv_dialog_yes).performClick();
        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // Sign-in from the room's header, then the history lists Alice as signed in.
        room.findViewById(R.id.iv_option2).performClick();
        // The header's second option opens the sign-in dialog.
        Dialog checkIn = ShadowDialog.getLatestDialog();
        // Its sign-in button shows only once the dialog has loaded the live's sign-in state.
        await(() -> checkIn.findViewById(R.id.btn_signin).getVisibility() == View.VISIBLE);
        checkIn.findViewById(R.id.btn_signin).performClick();
        TextView status = checkIn.findViewById(R.id.tv_sign_status);
        await(() -> "您已完成签到".contentEquals(status.getText()));
        SignHistoryListFragment history = new SignHistoryListFragment("live1");
        // Shown as a dialog fragment on the room's manager under the tag signIn.
        history.show(room.getSupportFragmentManager(), "signIn");
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's pages come from a ViewPager2 whose adapter holds the signed-in users.
        ViewPager2 pages = history.getDialog().findViewById(R.id.vp_sign_in);
        await(() -> ((SignInListAdapter) pages.getAdapter()).items.stream().anyMatch(u -> "Alice".equals(u.getUserName())));

        // The answered questionnaire opens again read-only with the answer given.
        click(pending, 1);
        QuestionnaireFragment again = (QuestionnaireFragment) room.getSupportFragmentManager().findFragmentByTag("questionnaire");
        // again != form proves a new form was made rather than the old one still being found.
        await(() -> again != form && again.getView() != null && firstRadio(again.getView()) != null);
        // The first radio button, chosen before, is checked again from the saved answer.
        assertTrue(firstRadio(again.getView()).isChecked());
    }

    private static RadioButton firstRadio(View v) {
        // Depth-first: a RadioButton matches itself; for any other non-group view the loop does
        // not run and null comes back.
        if (v instanceof RadioButton) return (RadioButton) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RadioButton r = firstRadio(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void guestOpensTheSharedLinkVerifiesPhoneRegistersAndWatches() throws Exception {
        // The link the share panel copies, entered on the join screen.
        ManualJoinActivity join = app.open(ManualJoinActivity.class, new Intent(RuntimeEnvironment.getApplication(), ManualJoinActivity.class));
        ((EditText) join.findViewById(R.id.et_meeting_url)).setText(link());
        // Joining by the link opens live1's room.
        join.findViewById(R.id.btn_join).performClick();
        LivingAcitivity entry = app.open(LivingAcitivity.class, next(LivingAcitivity.class));
        // A guest without a live token is sent on: the room closes.
        await(entry::isFinishing);
        // The room sends the guest to phone verification.
        PhoneCodeActivity phone = app.open(PhoneCodeActivity.class, next(PhoneCodeActivity.class));
        phone.findViewById(R.id.tv_country_code).performClick();
        // The country code opens a picker in a ContainerActivity.
        Intent pick = next(ContainerActivity.class);
        ContainerActivity picker = app.open(ContainerActivity.class, pick);
        ((EditText) picker.findViewById(R.id.et_search)).setText("英国");
        RecyclerView countries = picker.findViewById(R.id.rv_pick);
        countries.measure(0, 0);
        countries.layout(0, 0, 1080, 1920);
        countries.getChildAt(countries.getChildCount() - 1).performClick();
        // Robolectric does not pass results between activities, so the picker's result is handed
        // to the phone screen by hand.
        shadowOf(phone).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+44", ((TextView) phone.findViewById(R.id.tv_country_code)).getText().toString());

        ((EditText) phone.findViewById(R.id.et_phone)).setText("13900000009");
        phone.findViewById(R.id.btn_get_phone_code).performClick();
        // The send-code button disables once a code has been requested.
        await(() -> !phone.findViewById(R.id.btn_get_phone_code).isEnabled());
        ((EditText) phone.findViewById(R.id.et_phone_code)).setText(sentCode("13900000009"));
        phone.findViewById(R.id.btn_next_step).performClick();
        await(phone::isFinishing);
        // A verified phone leaves a token stored for live1.
        assertFalse(MmkvStore.getString("live_token_live1", "").isEmpty());

        // Not registered yet: the form of the live's pre-registration.
        PreRegisterActivity form = app.open(PreRegisterActivity.class, next(PreRegisterActivity.class));
        ViewGroup items = form.findViewById(R.id.ll_items);
        // The pre-registration form has two items once the live's fields load.
        await(() -> items.getChildCount() == 2);
        ((EditText) ((ViewGroup) items.getChildAt(0)).getChildAt(1)).setText("Guest");
        form.findViewById(R.id.btn_join_live).performClick();
        // Submitting registers the guest and closes the form.
        await(form::isFinishing);

        // Registered: the live room checks the token and plays the stream the server names.
        LivingAcitivity room = app.open(LivingAcitivity.class, next(LivingAcitivity.class));
        await(() -> find(room.getSupportFragmentManager(), LivingVideoFragment.class) != null);
        assertEquals(server.url() + "/live/live1.flv",
                find(room.getSupportFragmentManager(), LivingVideoFragment.class).getArguments().getString("living_url"));
        // The registered name is kept as the guest's user name.
        assertEquals("Guest", MmkvStore.getString("live_tmp_user_name", ""));
    }

    /** live1's link as the server hands it out. */
    private String link() {
        // The server hands out the live's link in this form, with its id as confId; the share test
        // and the guest test both depend on it.
        return server.url() + "/live/?confId=live1";
    }

    @Test
    public void imagePickedInTheRoomReachesAnotherViewer() throws Exception {
        // A thread-safe list, since Bob's messages arrive off the test thread.
        List<MsgInfo.Msg> bobGot = new CopyOnWriteArrayList<>(); // Bob, in live1's chat
        MethodChannel bob = app.imEngine("u1002", bobGot);
        // Bob binds to live1's chat group through the IM engine with a PUB_MSG bindChatGroup
        // message.
        bob.invokeMethod("engine:sendMessage", MsgInfo.Msg.newBuilder().setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG))
                .setAction("bindChatGroup").setClientMsgId(1).setMsgData(MsgInfo.MsgData.newBuilder()
                        .setContent(ByteString.copyFromUtf8("{\"chatGroupId\":\"live1\"}"))).build().toByteArray());
        // His binding counts as done once its echo comes back.
        await(() -> bobGot.stream().anyMatch(m -> m.getAction().equals("bindChatGroup")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The ECM login names the IM server the room uploads to; the test waits until that is the
        // stub server.
        EcmClient.getInstance().login(Config.getVmsUrl(), "alice-ANDROID", "u1001", "", "", 1); // MeetingService's ECM register: it names the IM server
        await(() -> server.url().equals(EcmClient.getInstance().getImUrl()));
        LivingAcitivity room = openRoom().get();
        await(() -> room.findViewById(R.id.iv_image) != null);
        // The image button starts the file picker activity.
        room.findViewById(R.id.iv_image).performClick();

        // The app's picker asks the system picker, which answers with a photo.
        Intent selector = next(FilePickerActivity.class);
        FilePickerActivity picker = app.open(FilePickerActivity.class, selector);
        File photo = new File(room.getCacheDir(), "photo.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        // The picker asked the system picker; an 8x8 PNG written to the cache is handed back as
        // that answer.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Then the picker's own result goes back to the room, as Android would deliver it.
        shadowOf(room).receiveResult(selector, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // Bob gets the image message; the file it names downloads as the photo.
        MsgInfo.Msg[] image = new MsgInfo.Msg[1];
        // A one-element array lets the lambda keep the image message it finds.
        await(() -> (image[0] = bobGot.stream().filter(m -> "Img".equals(m.getMsgData().getContentType())).findFirst().orElse(null)) != null);
        // The message's JSON content names the uploaded file by its url field.
        String id = new org.json.JSONObject(image[0].getMsgData().getContent().toStringUtf8()).getString("url");
        // Downloaded with a token for Bob, the file must be byte for byte the photo.
        HttpResponse<byte[]> file = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.url() + "/im-file/download/" + id))
                .header("authToken", server.state().newImToken("u1002")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), file.body());
    }

    @SuppressWarnings("unchecked")
    private String sentCode(String phone) throws Exception {
        // The server keeps sent codes in a private map, read by reflection; a phone never sent a
        // code gives null.
        Field codes = State.class.getDeclaredField("smsCodes");
        codes.setAccessible(true);
        return ((Map<String, String>) codes.get(server.state())).get(phone);
    }
}
