/*
 * Shows one contact's profile: name, two-character avatar text, organization path, phone numbers,
 * email and per-platform online icons. It also offers actions to dial, mail, chat and start audio
 * or video calls. initData picks a user id from the launching intent and loadUserInfo fetches that
 * user from the server; only the success callback calls bindUserInfo, which fills the views.
 * Terminal icons are set from the fetched terminal list and later from TerminalStatus events.
 * Click handlers and the permission step read the shared user field, so they toast an error while
 * it is still null.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;

import api.model.Result;
import api.model.Terminal;
import api.model.User;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;
import cm.model.call.CallData;
import cm.model.call.CallMedia;
import cm.model.call.OneCall;
import sip.rtc.FastPermissions;

import call.manager.CallManager;
import app.callback.ResultCallback;

import com.alvoria.phone.flutter.FlutterBridge;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.TerminalStatus;
import com.alvoria.phone.utils.AppFeatureUtil;
import com.alvoria.phone.utils.CallAlertPlayer;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.PageTrack;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PageTrack
public class UserInfoActivity extends BaseHeadActivity {

    /**
     * Holds text rather than an image: bindUserInfo writes the last two characters of the user's
     * name here.
     */
    @BindView(R.id.iv_user_head)
    TextView ivUserHead;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_department)
    TextView tvUserDepartment;
    @BindView(R.id.tv_user_tele)
    TextView tvUserTele;
    @BindView(R.id.tv_user_landline)
    TextView tvUserLandline;
    @BindView(R.id.tv_user_mail)
    TextView tvUserMail;
    @BindView(R.id.iv_android_status)
    ImageView ivAndroidStatus;
    @BindView(R.id.iv_ios_status)
    ImageView ivIosStatus;
    @BindView(R.id.iv_web_status)
    ImageView ivWebStatus;
    @BindView(R.id.iv_pc_status)
    ImageView ivPcStatus;
    @BindView(R.id.group_user_ecm_status)
    Group groupUserEcmStatus;
    @BindView(R.id.view_phone_call)
    Group phoneCallViews;
    @BindView(R.id.view_send_email)
    Group sendEmailViews;
    @BindView(R.id.view_call_landline)
    Group callLandlineViews;
    @BindView(R.id.ll_message)
    View llMessage;
    @BindView(R.id.ll_audio_call)
    View llAudioCall;
    @BindView(R.id.ll_video_call)
    View llVideoCall;
    /**
     * Starts as the User parcel from the intent, if any, and is replaced by the server result in
     * loadUserInfo; every action handler reads it.
     */
    private User user;

    /**
     * Set once a chat request has been sent to Flutter, so that onStop closes this page when the
     * chat screen covers it.
     */
    private boolean chatSent;

    /**
     * Read from MMKV in initView, default false; when false the terminal status group stays hidden
     * even if terminals exist.
     */
    private boolean configShown;

    /**
     * Opens the Flutter user-setting page for the shown user, passing its id as targetId. The
     * engine is kept alive when that activity is destroyed, and the intent is built and started
     * from FlutterBoost's current activity rather than from this one.
     */
    @Override
    protected void onRightClick() {
        super.onRightClick();

        if (user == null) {
            ToastUtils.show(this, "用户信息为空");
            return;
        }
        HashMap param = new HashMap();
        param.put("targetId", user.getId());
        FlutterBoostActivity.CachedEngineIntentBuilder builder = new FlutterBoostActivity.CachedEngineIntentBuilder(MyFlutterBoostActivity.class);
        Intent intent = builder.backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                .destroyEngineWithActivity(false)
                .url("page_userSetting")
                .urlParams(param)
                .build(FlutterBoost.instance().currentActivity());
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still confirms the
     * call there.
     */
    private void dialPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * A mailto: URI with ACTION_SENDTO limits the chooser to apps that handle email.
     */
    private void sendMailTo(String mailAddress) {
        Uri mailUri = Uri.parse("mailto:" + mailAddress);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, mailUri);
        startActivity(Intent.createChooser(emailIntent, "请选择邮件类应用"));
    }

    /**
     * Used for the IP-phone number: it always asks for camera and microphone and starts a video
     * call with the loudspeaker flag on.
     */
    private void callNumber(String numberId) {
        checkPermissionAndCall(numberId, true, true);
    }

    /**
     * Requests microphone access, plus camera access for video, and calls startCall only when
     * request 0 comes back with everything granted. A denial ends silently here, with rationale
     * display left to FastPermissions.
     */
    public void checkPermissionAndCall(String number, boolean autoAnswer, boolean videoCall) {
        String[] permission = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        if (!videoCall) {
            permission = new String[]{Manifest.permission.RECORD_AUDIO};
        }
        new FastPermissions(this)
                .permissions(permission)
                .callback(new FastPermissions.PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, boolean isAllGranted, Map<String, Boolean> grantResults) {
                        if (requestCode == 0 && isAllGranted) {
                            startCall(number, autoAnswer, videoCall);
                        }
                    }
                })
                .showRationale(true)
                .request(0);
    }

    /**
     * Empty text fields show the placeholder "空". The chat button follows the chat feature flag
     * first; the own-profile check runs after it, so viewing your own profile hides message, audio
     * and video even when chat is available.
     */
    private void bindUserInfo(User user) {
        if (user != null) {
            tvUserName.setText(TextUtils.isEmpty(user.getName()) ? "空" : user.getName());
            User.SimpleOrganization simpleOrganization = user.getOrganization();
            String orgPath = getOrganizationPath(simpleOrganization);
            tvUserDepartment.setText(TextUtils.isEmpty(orgPath) ? "空" : orgPath);
            tvUserTele.setText(TextUtils.isEmpty(user.getMobilephone()) ? "空" : user.getMobilephone());
            tvUserLandline.setText(TextUtils.isEmpty(user.getContactPhone()) ? "空" : user.getContactPhone());
            tvUserMail.setText(TextUtils.isEmpty(user.getEmail()) ? "空" : user.getEmail());
            updateTerminalStatus(user.getTerminals());
            // the avatar shows the last two characters of the name
            if (user.getName() != null) {
                String name;
                int length = user.getName().trim().length();
                if (length > 0) {
                    // For "Alice", length 5 gives start 3 and the text "ce"; a one-character name
                    // gives start 0 and shows the whole name.
                    int start = length - 2 >= 0 ? length - 2 : 0;
                    name = user.getName().substring(start);
                } else {
                    name = "";
                }
                ivUserHead.setText(name);
            }
            if (AppFeatureUtil.isChatAvailable()) {
                llMessage.setVisibility(View.VISIBLE);
            } else {
                llMessage.setVisibility(View.GONE);
            }
            // Compares the logged-in user id with the shown user's id; a null shown id simply
            // fails the check.
            if (UserSession.getUserId().equals(user.getId())) {
                llMessage.setVisibility(View.GONE);
                llAudioCall.setVisibility(View.GONE);
                llVideoCall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty or null list hides the whole status group. Icons for platforms missing from the
     * list keep whatever selected state they had before.
     */
    private void updateTerminalStatus(List<Terminal> terminals) {
        if (terminals == null || terminals.size() == 0) {
            groupUserEcmStatus.setVisibility(View.GONE);
            return;
        }
        groupUserEcmStatus.setVisibility(configShown ? View.VISIBLE : View.GONE);
        for (Terminal terminal : terminals) {
            // Type "10" drives the iOS icon, "20" Android, "30" web and "70" PC; a status of "1"
            // marks the icon selected, and any other type is ignored.
            switch (terminal.getType()) {
                case "10":
                    ivIosStatus.setSelected("1".equals(terminal.getStatus()));
                    break;
                case "20":
                    ivAndroidStatus.setSelected("1".equals(terminal.getStatus()));
                    break;
                case "30":
                    ivWebStatus.setSelected("1".equals(terminal.getStatus()));
                    break;
                case "70":
                    ivPcStatus.setSelected("1".equals(terminal.getStatus()));
                    break;
            }
        }
    }

    /**
     * Runs when the phone row is tapped: the binding's listener fires on the group, and initView
     * forwards taps on the group's member views to it.
     */
    @OnClick(R.id.view_phone_call)
    public void phoneCall() {
        if (user != null && !TextUtils.isEmpty(user.getMobilephone())) {
            dialPhone(user.getMobilephone());
        } else {
            ToastUtils.show(this, "号码为空");
        }
    }

    @OnClick(R.id.view_send_email)
    public void sendEmail() {
        if (user != null && !TextUtils.isEmpty(user.getEmail())) {
            sendMailTo(user.getEmail());
        } else {
            ToastUtils.show(this, "邮箱为空");
        }
    }

    /**
     * Places an in-app call to the contact phone through callNumber instead of opening the system
     * dialer.
     */
    @OnClick(R.id.view_call_landline)
    public void callLandline() {
        if (user != null && !TextUtils.isEmpty(user.getContactPhone())) {
            callNumber(user.getContactPhone());
        } else {
            ToastUtils.show(this, "IP电话为空");
        }
    }

    /**
     * Sends the pushChat operation with conversationType 1, the user id and the name to Flutter as
     * a JSON string. If building the JSON fails, the partly filled object is still sent.
     */
    @OnClick(R.id.ll_message)
    public void messageChat() {
        if (null == user) {
            ToastUtils.show(this, "获取用户信息为空");
            return;
        }
        JSONObject DATA = new JSONObject();
        try {
            DATA.put("operation", "pushChat");
            DATA.put("data", new JSONObject()
                    .put("conversationType", 1)
                    .put("targetId", user.getId())
                    .put("name", user.getName()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FlutterBridge.sendToFlutter(DATA.toString());
        // The flag makes the next onStop finish this activity, so returning from chat skips this
        // profile.
        chatSent = true;
    }

    /**
     * Calls the first terminal's call number as audio only with the loudspeaker flag on. The
     * number variable doubles as the toast text when there is no user or no terminal.
     */
    @OnClick(R.id.ll_audio_call)
    public void audioCall() {
        String number = "";
        if (user != null) {
            if (user.getTerminals() != null && !user.getTerminals().isEmpty()) {
                number = user.getTerminals().get(0).getCallnumber();
                checkPermissionAndCall(number, true, false);
                return;
            } else {
                number = "用户未开通账号";
            }
        } else {
            number = "获取用户信息为空";
        }
        ToastUtils.show(this, number);
    }

    /**
     * The call goes through a gateway only when the stored "p2p_type" equals "Bridge", ignoring
     * case; a missing key reads as "" and gives a direct call. Both callbacks stop the loading
     * dialog, and an error also toasts its message.
     */
    public void startCall(String number, boolean isLoudSpeaker, boolean isVideo) {
        boolean isGateway = "Bridge".equalsIgnoreCase(MmkvStore.getString("p2p_type", ""));
        OneCall oneCall = new OneCall(new CallData(number, isGateway, new CallMedia(isLoudSpeaker, isVideo), null));
        CallManager.getInstance().makeCall(oneCall, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onError(UlinkError ulinkError) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.show(UserInfoActivity.this, ulinkError.errorMessage);
            }
        });
    }

    /**
     * Same lookup as audioCall, but it asks for the camera too and starts a video call.
     */
    @OnClick(R.id.ll_video_call)
    public void videoCall() {
        String number = "";
        if (user != null) {
            if (user.getTerminals() != null && !user.getTerminals().isEmpty()) {
                number = user.getTerminals().get(0).getCallnumber();
                checkPermissionAndCall(number, true, true);
                return;
            } else {
                number = "用户未开通账号";
            }
        } else {
            number = "获取用户信息为空";
        }
        ToastUtils.show(this, number);
    }

    /**
     * For a path of [{"orgName":"A"},{"orgName":"B"}] this returns "A-B". Entries with an empty
     * orgName are skipped. If the path does not parse as a JSON array, the organization's own name
     * is returned; a null organization gives "".
     */
    private String getOrganizationPath(User.SimpleOrganization organization) {
        if (null != organization) {
            String s = organization.getPath();
            // the path is a JSON array of organizations; their orgName values are joined with "-"
            try {
                StringBuilder sb = new StringBuilder();
                JSONArray orgArray = new JSONArray(s);
                for (int i = 0; i < orgArray.length(); i++) {
                    JSONObject org = (JSONObject) orgArray.get(i);
                    String name = "";
                    if (!(name = org.optString("orgName")).isEmpty()) {
                        sb.append(name);
                        if (i < orgArray.length() - 1) {
                            sb.append("-");
                        }
                    }
                }
                return sb.toString();
            } catch (JSONException e) {
                return organization.getName();
            }
        }
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    /**
     * The more icon appears only when chat is available and the shown person is not the logged-in
     * user. That is checked three ways: the parcel user's id, the "userId" extra, and the "id"
     * extra against the auth user. The phone, IP-phone and mail rows each follow their own contact
     * permission.
     */
    @Override
    public void initView() {
        super.initView();
        setTitleText(getString(R.string.contacts));
        if (AppFeatureUtil.isChatAvailable() && !(null != user && UserSession.getUserId().equalsIgnoreCase(user.getId())) && !UserSession.getUserId().equalsIgnoreCase(getIntent().getStringExtra("userId")) && !UserSession.getAuthUser().equalsIgnoreCase(getIntent().getStringExtra("id"))) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_more, getTheme());
            drawable.setTint(Color.parseColor("#8C8F98"));
            setRightIcon(drawable);
        } else {
            hideRightButton();
        }
        configShown = MmkvStore.getBoolean("app_state_show_config", false);
        boolean hasPhone = UserSession.hasPermission("contact:ShowMobile");
        boolean has_IP_PHONE = UserSession.hasPermission("contact:ShowIPPhone");
        boolean hasMail = UserSession.hasPermission("contact:ShowMail");
        phoneCallViews.setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        callLandlineViews.setVisibility(has_IP_PHONE ? View.VISIBLE : View.GONE);
        sendEmailViews.setVisibility(hasMail ? View.VISIBLE : View.GONE);
        // A Group has no area of its own: taps on its views are handed to its click listener.
        for (Group group : new Group[]{phoneCallViews, callLandlineViews, sendEmailViews}) {
            // group.performClick reaches the DebouncingOnClickListener set on the group by
            // UserInfoActivity_ViewBinding, which calls phoneCall, callLandline or sendEmail.
            for (int id : group.getReferencedIds()) findViewById(id).setOnClickListener(v -> group.performClick());
        }
    }

    /**
     * The id comes from the User parcel first, then from the "userId" extra, then from the "id"
     * extra; if none is present it shows a toast and nothing is loaded. Even with a parcel, the
     * user is fetched again so the views show server data.
     */
    @Override
    public void initData() {
        user = getIntent().getParcelableExtra("User");
        String userId = "";
        if (null != user) {
            userId = user.getId();
        } else {
            userId = getIntent().getStringExtra("userId");
            String authUserId = getIntent().getStringExtra("id");
            if (TextUtils.isEmpty(userId)) {
                if (!TextUtils.isEmpty(authUserId)) {
                    loadUserInfo(authUserId);
                } else {
                    ToastUtils.show(this, "获取用户信息为空");
                }
                return;
            }
        }
        loadUserInfo(userId);
    }

    /**
     * Fetches the user by id with the stored token in the Authorization header. The
     * "queryUserInfo" tag lets onDestroy cancel the request and also keys the loading dialog shown
     * in onStart and closed in onFinish. A result code of 0 replaces the user field and binds it;
     * any other code shows the server message.
     */
    private void loadUserInfo(String id) {
        HttpClient2.getInstance()
        .url(Config.getVmsUrl() + "/admin/api/v2/associated/getUser/" + id)
        .tag("queryUserInfo")
        .addHeader("Authorization", Config.getVmsToken())
        .json(true)
        .responseType(new TypeToken<Result<User>>() {
        }.getType())
        .parser(new TypedJsonParser<Result<User>>())
        .build().enqueue(new HttpCallback<Result<User>>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.show(UserInfoActivity.this, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(UserInfoActivity.this, getString(R.string.loading), "queryUserInfo");
            }

            @Override
            public void onSuccess(Result<User> result) {
                if (result.getCode() == 0) {
                    user = result.getData();
                    bindUserInfo(user);
                } else {
                    ToastUtils.show(UserInfoActivity.this, result.getMessage());
                }
            }
        });
    }

    /**
     * Cancels requests by tag so that no callback touches views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClient2.cancel("getUserInfoByLoginName");
        HttpClient2.cancel("queryUserInfo");
    }

    @Override
    protected void onStart() {
        super.onStart();
        CallAlertPlayer.getInstance(this);
    }

    /**
     * Leaving the screen after a chat was opened finishes this activity; otherwise it stays in the
     * back stack.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (chatSent) {
            finish();
        }
    }

    /**
     * EventBus delivers this on the main thread, so views can be updated directly. Events count
     * only when their user id equals the shown user's login name; the terminal name's suffix
     * chooses the icon and status 1 marks it selected. This event also shows the status group when
     * config is on, even if the fetched list was empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTerminalStatus(TerminalStatus terminalStatus) {
        if (user != null && user.getLoginName() != null && user.getLoginName().equals(terminalStatus.getUserId())) {
            groupUserEcmStatus.setVisibility(configShown ? View.VISIBLE : View.GONE);
            if (terminalStatus.getTerminalName().endsWith("-ANDROID")) {
                ivAndroidStatus.setSelected(1 == terminalStatus.getStatus());
            } else if (terminalStatus.getTerminalName().endsWith("-IOS")) {
                ivIosStatus.setSelected(1 == terminalStatus.getStatus());
            } else if (terminalStatus.getTerminalName().endsWith("-WEB")) {
                ivWebStatus.setSelected(1 == terminalStatus.getStatus());
            } else if (terminalStatus.getTerminalName().endsWith("-WIN-PC")) {
                ivPcStatus.setSelected(1 == terminalStatus.getStatus());
            }
        }
    }
}
