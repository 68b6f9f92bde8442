/*
 * Runs the login screen. Each time the screen starts it fetches a server config that decides which
 * login tabs and third-party buttons appear, and it falls back to showing all of them when that
 * request or its parsing fails. An SSO redirect URI, a weixin_login intent and WeChat Work
 * authorization all post through requestLogin to one endpoint. They handle the reply the same way:
 * code 0 saves the session and opens MainActivity, 8107 opens WeixinBindActivity (except in the
 * SSO branch), and any other code shows the server message. These flows share the isRequesting
 * flag and the loading dialog tagged "login". Opening the screen clears the stored session and
 * sticky events.
 */
package com.alvoria.phone.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import api.model.Result;
import api.model.UserLoginRes;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.alvoria.phone.fragment.PhoneCodeLoginFragment;
import com.alvoria.phone.fragment.UserPasswordLoginFragment;
import com.alvoria.phone.model.BaseLoginReq;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.CustomEvent;
import com.alvoria.phone.model.MidetoSsoLoginReq;
import com.alvoria.phone.model.QyWxLoginReq;
import com.alvoria.phone.model.WxLoginReq;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.JsonSerializer;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    @BindView(R.id.tab_login_type)
    TabLayout loginTypeTab;
    @BindView(R.id.vp_login)
    ViewPager2 vpLogin;

    @BindView(R.id.iv_weixin_login)
    ImageView ivWeixinLogin;
    @BindView(R.id.tv_weixin_login)
    TextView tvWeixinLogin;

    @BindView(R.id.iv_sso_login)
    ImageView ivSSOLogin;
    @BindView(R.id.tv_sso_login)
    TextView tvSSOLogin;

    @BindView(R.id.iv_qyweixin_login)
    ImageView ivQywxLogin;
    @BindView(R.id.tv_qyweixin_login)
    TextView tvQywxLogin;

    @BindView(R.id.login_type_title)
    Group loginTypeTitle;

    /**
     * Only the SSO redirect branch of handleLoginIntent sets this, and it refuses another code
     * while it is true. Each login callback's onFinish and the listener handed to the loading
     * dialog set it back to false.
     */
    private boolean isRequesting = false;

    /**
     * wxAppId and the three WeChat Work fields below are written only by queryLoginTypes, which
     * also passes them to PlatformConfig. The weixin_login branch builds its request from the
     * wx_app_id resource, not from this field.
     */
    private String wxAppId;

    private String wwAppId;

    private String wwAgentId;

    private String wwSchema;

    /**
     * Fallback used when the login-config request fails or its reply cannot be parsed: both tabs
     * and all three third-party buttons are shown.
     */
    private void showDefaultLoginTypes() {
        setupLoginTabs(true, true, true, true, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 使用 intent对象
        setIntent(intent);
        handleLoginIntent(getIntent());
    }

    private void handleLoginIntent(Intent intent) {
        // Only two actions lead to a request: ACTION_VIEW carrying a URI, and the custom
        // weixin_login action. Any other action returns without sending anything.
        String action = intent.getAction();
        BaseLoginReq baseLoginReq;
        StringListener callback;
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }
            // A URI whose host is cancel is treated as an abandoned login, so only a toast is
            // shown.
            if ("cancel".equals(uri.getHost())) {
                ToastUtils.show(this, "取消登录");
                return;
            }
            String code = uri.getQueryParameter("code");
            AppLogger.debug(TAG, "onNewIntent: " + intent.getAction());
            // A URI with a missing or empty code query parameter is ignored without any message.
            if (TextUtils.isEmpty(code)) {
                return;
            }
            // Stops a second redirect from starting a parallel request while one is still running.
            if (isRequesting) {
                return;
            }
            isRequesting = true;
            // The redirect URI uses the same mideto_sso_schema string that openSSOLogin puts into
            // the authorize link.
            baseLoginReq = new MidetoSsoLoginReq(code, getString(R.string.mideto_sso_schema) + "://authorize");
            callback = new StringListener() {
                @Override
                public void onError(int errorNo, String strMsg) {
                    ToastUtils.show(LoginActivity.this, strMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isRequesting = false;
                    LoadingProgressDialog.stopLoading();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Besides onFinish, the listener passed to the dialog also resets
                    // isRequesting.
                    LoadingProgressDialog.showLoading(LoginActivity.this, "登录中", "login", msg -> {
                        isRequesting = false;
                    });
                }

                @Override
                public void onSuccess(String result) {
                    JSONObject resJson;
                    try {
                        // A reply that is not valid JSON is only logged, and no toast is shown.
                        resJson = new JSONObject(result);
                    } catch (JSONException e) {
                        AppLogger.error(TAG, e.getLocalizedMessage());
                        return;
                    }
                    // optInt yields 0 when code is absent, so a JSON reply with no code field is
                    // taken as a success.
                    if (resJson.optInt("code") == 0) {
                        // The same reply is parsed again as Result<UserLoginRes>. An empty string
                        // is passed as the password because nothing was typed in this flow.
                        Result<UserLoginRes> data = JsonUtils.fromJson(resJson.toString(), new TypeToken<Result<UserLoginRes>>() {
                        }.getType());
                        saveLoginResult(data, "");
                        navigateToMain();
                    } else {
                        ToastUtils.show(LoginActivity.this, resJson.optString("message"));
                    }
                }
            };
        } else if ("weixin_login".equals(action)) {
            // The code arrives as an intent extra rather than as a URI parameter. The app id comes
            // from the wx_app_id resource.
            String code = intent.getStringExtra("code");
            baseLoginReq = new WxLoginReq(getString(R.string.wx_app_id), code);
            callback = new StringListener() {
                @Override
                public void onError(int errorNo, String strMsg) {
                    ToastUtils.show(LoginActivity.this, strMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isRequesting = false;
                    LoadingProgressDialog.stopLoading();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    LoadingProgressDialog.showLoading(LoginActivity.this, "登录中", "login", msg -> {
                        isRequesting = false;
                    });
                }

                @Override
                public void onSuccess(String result) {
                    JSONObject resJson;
                    try {
                        resJson = new JSONObject(result);
                    } catch (JSONException e) {
                        AppLogger.error(TAG, e.getLocalizedMessage());
                        return;
                    }
                    if (resJson.optInt("code") == 0) {
                        Result<UserLoginRes> data = JsonUtils.fromJson(resJson.toString(), new TypeToken<Result<UserLoginRes>>() {
                        }.getType());
                        saveLoginResult(data, "");
                        navigateToMain();
                    } else if (resJson.optInt("code") == 8107) {
                        navigateToWeixinBind(resJson.optString("data"));
                    } else {
                        ToastUtils.show(LoginActivity.this, resJson.optString("message"));
                    }
                }
            };
        } else {
            return;
        }
        // Both branches reach this point with a request and a matching callback. Every earlier
        // return leaves nothing sent.
        requestLogin(baseLoginReq, callback);
    }

    private void setupLoginTabs(boolean phoneLogin, boolean userNameLogin, boolean wxSso, boolean midetoSso, boolean wxWork) {
        // Pages and their titles are added in the same order, phone and then username, so
        // tabTextIds.get(position) names the page at that position. With both flags false, the
        // pager gets no pages and the layout no tabs.
        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), getLifecycle());
        List<Integer> tabTextIds = new ArrayList<>();
        if (phoneLogin) {
            fragmentTabAdapter.addFragment(new PhoneCodeLoginFragment());
            tabTextIds.add(R.string.phone_login_type);
        }
        if (userNameLogin) {
            fragmentTabAdapter.addFragment(new UserPasswordLoginFragment());
            tabTextIds.add(R.string.username_login_type);
        }
        // A new adapter replaces any previous one on each call. The mediator attached next calls
        // bindTabView for each page, and the selection listener below relies on the custom view
        // that sets.
        vpLogin.setAdapter(fragmentTabAdapter);
        // A limit of 2 keeps both possible pages alive when switching between them.
        vpLogin.setOffscreenPageLimit(2);
        //绑定TabLayout和ViewPager2
        new TabLayoutMediator(loginTypeTab, vpLogin, (tab, position) -> bindTabView(tabTextIds, tab, position)).attach();

        //自定义tabLayout分割线
        if (loginTypeTab.getTabCount() > 1) {
            // The first child of the TabLayout is cast to LinearLayout so a divider drawable
            // appears between tabs. With a single tab this step is skipped.
            LinearLayout tabChild = (LinearLayout) loginTypeTab.getChildAt(0);
            tabChild.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            tabChild.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_login_type_divider));
            tabChild.setDividerPadding(getResources().getDimensionPixelSize(R.dimen.dp_18));
        }

        //监听标签选择状态
        loginTypeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Styled like onTabSelected because calling select() on tab 0 when it is already
                // the current tab is reported here as a reselection. This keeps it bold and
                // coloured.
                TextView tvTab = tab.getCustomView().findViewById(R.id.tv_tab);
                tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvTab.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_login_tab_text));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tvTab = tab.getCustomView().findViewById(R.id.tv_tab);
                tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvTab.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_login_tab_text));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // An unselected tab returns to normal weight and a fixed grey colour.
                TextView tvTab = tab.getCustomView().findViewById(R.id.tv_tab);
                tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvTab.setTextColor(Color.parseColor("#8C8F98"));
            }
        });
        //处理初始状态
        if (loginTypeTab.getTabCount() > 0) {
            // Selecting the first tab after the listener is registered applies the selected
            // styling at startup. With no tabs this is skipped.
            loginTypeTab.getTabAt(0).select();
        }

        // Each third-party option shows or hides its icon and its label together.
        if (wxSso) {
            ivWeixinLogin.setVisibility(View.VISIBLE);
            tvWeixinLogin.setVisibility(View.VISIBLE);
        } else {
            ivWeixinLogin.setVisibility(View.GONE);
            tvWeixinLogin.setVisibility(View.GONE);
        }

        if (midetoSso) {
            ivSSOLogin.setVisibility(View.VISIBLE);
            tvSSOLogin.setVisibility(View.VISIBLE);
        } else {
            ivSSOLogin.setVisibility(View.GONE);
            tvSSOLogin.setVisibility(View.GONE);
        }

        if (wxWork) {
            ivQywxLogin.setVisibility(View.VISIBLE);
            tvQywxLogin.setVisibility(View.VISIBLE);
        } else {
            ivQywxLogin.setVisibility(View.GONE);
            tvQywxLogin.setVisibility(View.GONE);
        }

        // The heading above the third-party options is shown only when at least one of them is
        // visible.
        if (wxSso || midetoSso || wxWork) {
            loginTypeTitle.setVisibility(View.VISIBLE);
        } else {
            loginTypeTitle.setVisibility(View.GONE);
        }
    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so Back from MainActivity does not
        // return here. The JumpFromLogin extra is set to true.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("JumpFromLogin", true);
        startActivity(intent);
        finish();
    }

    private void navigateToWeixinBind(String wxId) {
        // Unlike navigateToMain, this does not clear the task; only this screen is finished.
        Intent intent = new Intent(this, WeixinBindActivity.class);
        intent.putExtra("wxId", wxId);
        startActivity(intent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * 绑定tab的自定义布局
     */
    private void bindTabView(List<Integer> tabTextIds, TabLayout.Tab tab, int position) {
        // The position indexes tabTextIds, which setupLoginTabs filled in page order.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_login_type_text, null);
        TextView tvTab = view.findViewById(R.id.tv_tab);
        tvTab.setText(getString(tabTextIds.get(position)));
        tab.setCustomView(view);
    }

    private void requestLogin(BaseLoginReq baseLoginReq, StringListener callback) {
        // Every login flow posts to this one endpoint. The request carries the tag login, the same
        // tag the login loading dialogs use, and JsonSerializer converts the body.
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/auth/login")
                .tag("login")
                .cancelable(true)
                .body(baseLoginReq)
                .converter(new JsonSerializer())
                .build()
                .enqueue(callback);
    }

    private void queryLoginTypes() {
        // Runs on every onStart. Each outcome except a finishing activity ends in setupLoginTabs,
        // with either the server's flags or showDefaultLoginTypes.
        HttpClient.get()
                .url(Config.getVmsUrl() + "/admin/dict/getDictName/LOGIN_CONFIG/ANDROID_CONFIG")
                .tag("queryLoginTypePermission")
                .responseType(Result.class)
                .converter(new TypedJsonParser<>())
                .cancelable(true)
                .build()
                .enqueue(new ResultCallback<Result>() {
                    @Override
                    public void onError(int errorNo, String strMsg) {
                        ToastUtils.show(LoginActivity.this, strMsg);
                        showDefaultLoginTypes();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(LoginActivity.this, "请求中", "queryLoginTypePermission");
                    }

                    @Override
                    public void onResult(Result result) {
                        // Skips all UI work if the activity is already finishing when the reply
                        // arrives.
                        if (isFinishing()) {
                            return;
                        }
                        if (result.getCode() == 0) {
                            JSONObject resJson = null;
                            try {
                                // The configuration is a JSON string carried in the result's
                                // message field. A parse failure leaves resJson null and falls
                                // back to the defaults below.
                                resJson = new JSONObject(result.getMessage());
                            } catch (JSONException e) {
                                AppLogger.error(TAG, e.getLocalizedMessage());
                            }
                            if (resJson == null) {
                                ToastUtils.show(LoginActivity.this, "配置解析出错");
                                showDefaultLoginTypes();
                                return;
                            }
                            // Missing keys fall back: the WeChat app id to the wx_app_id resource
                            // and the WeChat Work values to fixed literal strings. PlatformConfig
                            // receives empty strings for the secret arguments.
                            wxAppId = resJson.optString("wxAppId", getString(R.string.wx_app_id));
                            wwAppId = resJson.optString("wwAppId", "YOUR_WW_APP_ID");
                            wwAgentId = resJson.optString("wwAgentId", "YOUR_WW_AGENT_ID");
                            wwSchema = resJson.optString("wwSchema", "YOUR_WW_SCHEMA");
                            PlatformConfig.setWeixin(wxAppId, "");
                            PlatformConfig.setWXWork(wwAppId, "", wwAgentId, wwSchema);
                            // optBoolean returns false for an absent key, so a config that omits
                            // WXWork hides that button. A config with none of these keys shows no
                            // tabs and no third-party buttons.
                            setupLoginTabs(
                                    resJson.optBoolean("phoneLogin"),
                                    resJson.optBoolean("userNameLogin"),
                                    resJson.optBoolean("WXSSO"),
                                    resJson.optBoolean("MidetoSSO"),
                                    resJson.optBoolean("WXWork")
                            );
                        } else {
                            ToastUtils.show(LoginActivity.this, result.getMessage());
                            showDefaultLoginTypes();
                        }
                    }
                });
    }

    private void saveLoginResult(Result<UserLoginRes> result, String userPassword) {
        // Every caller in this activity passes an empty password.
        UserSession.saveLoginWithPassword(result, userPassword);
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        // Handles the intent that launched this activity, such as a redirect URI that started it
        // fresh. Intents that arrive while it already exists come through onNewIntent.
        handleLoginIntent(getIntent());
        // An optional Reason extra is shown to the user as a toast.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("Reason"))) {
            ToastUtils.show(this, getIntent().getStringExtra("Reason"));
        }
    }

    @Override
    public void initData() {
        // Reaching the login screen drops any saved session and every sticky EventBus event.
        UserSession.clearSession();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared in the intent so the event is posted once and not on every return to
        // the foreground. A new intent set in onNewIntent can carry the flag again.
        if (getIntent().getBooleanExtra("queryUndoAgreement", false)) {
            getIntent().putExtra("queryUndoAgreement", false);
            EventBus.getDefault().post(new CustomEvent("queryUndoAgreement"));
        }
        // Because this runs on every start, the tabs are rebuilt and the config fetched each time
        // the screen becomes visible.
        queryLoginTypes();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests by their tags, then releases this activity's share SDK instance
        // before the superclass teardown.
        HttpClient.cancel("queryLoginTypePermission");
        HttpClient.cancel("queryVmsServer");
        UMShareAPI.get(this).release();

        super.onDestroy();
    }

    /**
     * 微信登录
     */
    @OnClick({R.id.iv_weixin_login, R.id.tv_weixin_login})
    public void openWeixinLogin() {
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        final SHARE_MEDIA type = SHARE_MEDIA.WEIXIN;
        // Stops early with a toast when the WeChat app is not installed.
        if (!umShareAPI.isInstall(this, type)) {
            ToastUtils.show(this, "请先安装微信");
            return;
        }
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        umShareAPI.setShareConfig(config);
        umShareAPI.getPlatformInfo(this, type, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                //授权开始的回调
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                ToastUtils.show(LoginActivity.this, "登录成功");
                AppLogger.debug(TAG, "登录成功===============================");
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    AppLogger.debug(TAG, entry.getKey());
                }
                AppLogger.debug(TAG, "======================================");
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtils.show(LoginActivity.this, "登录失败：" + t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                ToastUtils.show(LoginActivity.this, "取消登录");
            }
        });
    }

    /**
     * 企业微信登录
     */
    @OnClick({R.id.iv_qyweixin_login, R.id.tv_qyweixin_login})
    public void openQyWeixinLogin() {
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        final SHARE_MEDIA type = SHARE_MEDIA.WXWORK;
        // Stops early with a toast when the WeChat Work app is not installed.
        if (!umShareAPI.isInstall(this, type)) {
            ToastUtils.show(this, "请先安装企业微信");
            return;
        }
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        umShareAPI.setShareConfig(config);
        umShareAPI.getPlatformInfo(this, type, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                // The dialog opens when authorization starts, and each of the three outcomes below
                // closes it.
                LoadingProgressDialog.showLoading(LoginActivity.this, "登录中", "login");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.show(LoginActivity.this, "登录成功");
                AppLogger.debug(TAG, "登录成功===============================");
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    AppLogger.debug(TAG, entry.getKey());
                }
                AppLogger.debug(TAG, "======================================");
                // The authorization code from the returned map becomes the login request. If the
                // map has no code entry, Map.get passes null on.
                QyWxLoginReq req = new QyWxLoginReq(data.get("code"));
                // The reply handling matches the weixin_login branch of handleLoginIntent,
                // including the 8107 case.
                requestLogin(req, new StringListener() {
                    @Override
                    public void onError(int errorNo, String strMsg) {
                        ToastUtils.show(LoginActivity.this, strMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isRequesting = false;
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(LoginActivity.this, "登录中", "login", msg -> {
                            isRequesting = false;
                        });
                    }

                    @Override
                    public void onSuccess(String result) {
                        JSONObject resJson;
                        try {
                            resJson = new JSONObject(result);
                        } catch (JSONException e) {
                            AppLogger.error(TAG, e.getLocalizedMessage());
                            return;
                        }
                        if (resJson.optInt("code") == 0) {
                            Result<UserLoginRes> data = JsonUtils.fromJson(resJson.toString(), new TypeToken<Result<UserLoginRes>>() {
                            }.getType());
                            saveLoginResult(data, "");
                            navigateToMain();
                        } else if (resJson.optInt("code") == 8107) {
                            navigateToWeixinBind(resJson.optString("data"));
                        } else {
                            ToastUtils.show(LoginActivity.this, resJson.optString("message"));
                        }
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.show(LoginActivity.this, "登录失败：" + t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.show(LoginActivity.this, "取消登录");
            }
        });
    }

    /**
     * 单点登录
     */
    @OnClick({R.id.iv_sso_login, R.id.tv_sso_login})
    public void openSSOLogin() {
        Intent intent = new Intent();
        // The URI carries this app's mideto_sso_schema in its path, plus a client id. The
        // ACTION_VIEW branch of handleLoginIntent later reads the code query parameter from an
        // incoming URI.
        intent.setData(Uri.parse("examplemobileapp://authorize/" + getString(R.string.mideto_sso_schema) + "?client_id=YOUR_CLIENT_ID"));
        intent.setAction(Intent.ACTION_VIEW);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.error(TAG, e.getMessage());
            ToastUtils.show(this, "请先安装示例App");
        }
    }

    /**
     * 手动加入会议
     */
    @OnClick(R.id.tv_join_meeting)
    public void openJoinMeeting() {
        startActivity(new Intent(this, ManualJoinActivity.class));
    }

    /**
     * 打开扫描器
     */
    @OnClick(R.id.iv_scanner)
    public void openScanner() {
        // Opens the same screen as openJoinMeeting, with open_scanner set to true.
        Intent intent = new Intent(this, ManualJoinActivity.class);
        intent.putExtra("open_scanner", true);
        startActivity(intent);
    }

    /**
     * 打开设置
     */
    @OnClick(R.id.iv_settings)
    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
