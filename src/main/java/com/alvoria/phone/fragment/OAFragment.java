/*
 * Shows an OA web page in an H5 fragment and keeps the OA token that page relies on up to date. On
 * view setup it builds the page URL from the stored server and token, and sends the user back to
 * login when no API server is stored. Each resume refreshes the page and checks the token with the
 * islogin endpoint. A 9000 reply logs in again with the stored credentials, saves the new token
 * and refreshes the page again. The MMKV keys oa_api_server and oa_token are the state these steps
 * share.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import api.model.Result;

import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.google.gson.reflect.TypeToken;

import ecm.EcmClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class OAFragment extends H5BaseFragment {
    /**
     * Acts only when oa_api_server is empty: it ends the EcmClient session and then leaves for the
     * login screen.
     */
    private void handleMissingApiServer() {
        String apiServer = MmkvStore.getString("oa_api_server","");
        if (TextUtils.isEmpty(apiServer)) {
            ToastUtils.show(activity, "请重新登录");
            EcmClient.getInstance().logout();
            redirectToLogin();
        }
    }

    /**
     * The session is cleared even with no activity. LoginActivity starts only while the fragment
     * is attached, but the host activity finishes either way.
     */
    private void redirectToLogin() {
        UserSession.clearSession();
        if (activity != null) {
            if (isAdded()) {
                startActivity(new Intent(activity, LoginActivity.class));
            }
            activity.finish();
        }
    }

    private void checkLoginStatus() {
        String apiServer = MmkvStore.getString("oa_api_server", "");
        String token = MmkvStore.getString("oa_token", "");
        if (apiServer.isEmpty()) {
            LogUtils.logError("H5Fragment", "OA API地址为空");
            return;
        }
        // The stored token goes into the Authorization header as it is, with no scheme prefix.
        String url = apiServer + "/cop-system/api/islogin";
        HttpClient2.get()
                .url(url)
                .header("Authorization", token)
                .tag("islogin")
                .type(new TypeToken<Result<String>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<String>>() {
                    // Failures are ignored, so the current token stays in use.
                    @Override
                    public void onError(int errorCode, String errorString) {

                    }

                    @Override
                    public void onSuccess(Result<String> result) {
                        // Only code 9000 starts a re-login. Any other code leaves the token alone.
                        if (result.getCode() == 9000) {
                            LogUtils.logError("H5Fragment", "token无效");
                            refreshToken();
                        }
                    }
                });
    }

    private void refreshWebPage() {
        if (webView == null) return;
        // Below JELLY_BEAN_MR2 it loads a javascript: URL that calls callJS. Otherwise it
        // evaluates homeRefresh and ignores the result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.loadUrl("javascript:callJS()");
        } else {
            webView.evaluateJavascript("javascript:homeRefresh()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    private void refreshToken() {
        String apiServer = MmkvStore.getString("oa_api_server","");
        String userName = MmkvStore.getString("sp_auth_user", "");
        String password = MmkvStore.getString("sp_auth_pwd", "");
        try {
            // Encoding keeps characters such as & or = from splitting the form body, so "a&b" is
            // sent as "a%26b".
            password = URLEncoder.encode(password, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the raw password is sent.
            e.printStackTrace();
        }
        String url = apiServer + "/cop-system/api/login";
        HttpClient2.post()
                .url(url)
                .form(String.format("loginname=%s&password=%s&system=%s", userName, password, "mobile"))
                .tag("loginOA")
                .retry(true)
                .type(new TypeToken<Result<String>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<String>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog is tagged loginOA and is closed in onFinish, which runs after
                        // a success or a failure.
                        LoadingProgressDialog.showLoading(activity, "刷新TOKEN", "loginOA");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onSuccess(Result<String> result) {
                        // Codes 0 and 9001 both count as success. The returned data is stored as
                        // the new token before the page refresh.
                        if (result.getCode() == 0 || result.getCode() == 9001) {
                            MmkvStore.putString("oa_token", result.getData());
                            refreshWebPage();
                        } else {
                            ToastUtils.show(activity, "刷新失败：" + result.getMessage());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorString) {
                        ToastUtils.show(activity, "刷新失败：" + errorString);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the status check is cancelled. A running loginOA request keeps going.
        HttpClient2.cancel("islogin");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page refresh runs before the check, and a second refresh follows only if the token
        // is replaced.
        refreshWebPage();
        checkLoginStatus();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Even if this finishes the activity, the rest of the setup still runs.
        handleMissingApiServer();
        String server = MmkvStore.getString("oa_server", "");
        if (TextUtils.isEmpty(server)) {
            ToastUtils.show(activity, "OA服务器地址为空");
        }
        String token = MmkvStore.getString("oa_token", "");
        // With server "S" and token "T" this gives "S/#/home?token=T". An empty server gives
        // "/#/home?token=T" after only a toast.
        url = String.format(Locale.ENGLISH, "%s/#/home?token=%s", server, token);
        // 日志中不输出 token
        LogUtils.logDebug("H5Fragment", "oa url = " + server + "/#/home");
    }
}
