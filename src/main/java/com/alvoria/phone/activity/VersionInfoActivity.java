/*
 * Shows the app's version screen: the installed or offered version, an HTML changelog, a
 * check/update button and tappable links to the user's active agreements. initData seeds
 * updateInfo from the launching intent and renders the views; initView fetches agreements. The
 * button does two jobs in turn: with no updateInfo it queries the server, and when a newer build
 * is found it stores it in updateInfo and relabels itself, so the next press starts the download.
 * downloadManager reports progress to a non-cancelable dialog that closes itself when the download
 * completes, and it is paused and resumed with the activity.
 */
package com.alvoria.phone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.model.Result;
import api.model.UpdateInfo;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.ActivityLifecycleHelper;
import com.alvoria.phone.utils.AppUpdater;
import com.alvoria.phone.utils.DeviceIdUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfoActivity extends BaseHeadActivity {
    private static final String TAG = "VersionInfoActivity";

    @BindView(R.id.tv_version)
    TextView tvAppVersion;
    @BindView(R.id.tv_changelog)
    WebView tvChangeLog;
    @BindView(R.id.tv_agreements)
    TextView tvAgreements;
    @BindView(R.id.btn_check_update)
    Button btnCheckUpdate;
    /**
     * Created in initData and kept for the whole activity; startDownload hands it to AppUpdater
     * and registers the progress listener on it.
     */
    private ActivityLifecycleHelper downloadManager;
    /**
     * Null means no newer build is known. It is set from the intent extra or by loadVersionInfo,
     * and it decides both the button's label and what a click does.
     */
    private UpdateInfo updateInfo;
    /**
     * Built once on the first download and reused afterwards, so the progress listener stays tied
     * to its own progress bar.
     */
    private NormalDialog updateDialog;

    /**
     * Asks the server for ANDROID builds and uses only the first entry of the returned list.
     */
    private void loadVersionInfo() {
        HttpClient2.get()
                .url(Config.getVmsUrl() + "/admin/ecm/versionAll?type={TYPE}".replace("{TYPE}", "ANDROID"))
                .resultType(new TypeToken<Result<List<UpdateInfo>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .withAuth(true)
                .build()
                .enqueue(new ResultCallback<Result<List<UpdateInfo>>>() {
                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.show(VersionInfoActivity.this, message);
                    }

                    @Override
                    public void onSuccess(Result<List<UpdateInfo>> result) {
                        boolean needUpdate = false;
                        if (result != null) {
                            // An empty list shows the server's message and returns early, skipping
                            // the "already latest" toast below.
                            if (result.getData() == null || result.getData().isEmpty()) {
                                ToastUtils.show(VersionInfoActivity.this, result.getMessage());
                                return;
                            }
                            UpdateInfo info = result.getData().get(0);
                            // Compares the server's build code with the installed app's; only a
                            // newer one replaces updateInfo and refreshes the views.
                            needUpdate = AppUpdater.needsUpdate(VersionInfoActivity.this, info.getCode());
                            if (needUpdate) {
                                updateInfo = info;
                                refreshVersionViews();
                            }
                        }
                        // Also reached when result itself is null, so the user still gets
                        // feedback.
                        if (!needUpdate) {
                            ToastUtils.show(VersionInfoActivity.this, getString(R.string.latest_version_already));
                        }
                    }
                });
    }

    /**
     * Returns true as soon as any entry has isActive == 1; a null list counts as having none.
     */
    private boolean hasActiveAgreement(List<Agreement> agreements) {
        if (agreements == null) {
            return false;
        }
        for (Agreement agreement : agreements) {
            if (agreement.getIsActive() == 1) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void refreshVersionViews() {
        int textId = R.string.check_for_update;
        if (updateInfo == null) {
            tvAppVersion.setText(AppUpdater.getVersionName(this));
        } else {
            tvAppVersion.setText(String.format(getString(R.string.version_code), updateInfo.getVersion()));
            List<String> updateInfos = updateInfo.getUpdateInfo();
            if (updateInfos != null && updateInfos.size() > 0) {
                WebSettings webSettings = tvChangeLog.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setDisplayZoomControls(false);

                StringBuilder sb = new StringBuilder();
                for (String s : updateInfos) {
                    sb.append(s);
                    // With two entries "a" and "b" this builds "a<br>b<br>"; a single entry gets
                    // no break at all.
                    if (updateInfos.size() > 1) {
                        sb.append("<br>");
                    }
                }
                tvChangeLog.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
            }
            textId = R.string.to_update;
        }
        btnCheckUpdate.setText(textId);
    }

    /**
     * Converts a byte count into a percentage, e.g. 512 of 2048 gives 25. A total of 0 is ignored,
     * which also avoids dividing by zero.
     */
    private void updateDownloadProgress(final ProgressBar progressBar, int progress, int total) {
        if (total != 0) {
            if (progress != total) {
                final int percent = (int) ((progress * 1.0) / (total * 1.0) * 100);
                // Posting to the bar's queue makes the update run on the UI thread.
                progressBar.post(() -> progressBar.setProgress(percent));
            } else {
                // Reaching the total closes the download dialog instead of drawing 100%.
                updateDialog.dismiss();
            }
        }
    }

    @OnClick(R.id.btn_check_update)
    public void checkUpdateClick() {
        if (updateInfo != null) {
            startDownload(updateInfo.getDownload());
        } else {
            loadVersionInfo();
        }
    }

    /**
     * Sends the device id and the stored user id to get the agreements the user has accepted. A
     * JSONException is only printed, so the request still goes out with whatever fields were set.
     */
    private void loadAgreements() {
        JSONObject object = new JSONObject();
        try {
            object.put("deviceString", DeviceIdUtil.getDeviceId(this));
            object.put("userId", MmkvStore.getString("sp_auth_user", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2
                .post()
                .url(Config.getVmsUrl() + "/admin/ecm/getDoneAgreement")
                .jsonBody(object.toString())
                .withAuth(true)
                .parser(new TypedJsonParser<>())
                .resultType(new TypeToken<Result<List<Agreement>>>() {
                }.getType())
                .build()
                .enqueue(new ResultCallback<Result<List<Agreement>>>() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtils.logError(TAG, "获取协议与政策失败：" + message);
                    }

                    @Override
                    public void onSuccess(Result<List<Agreement>> result) {
                        // An empty or missing list leaves tvAgreements exactly as it was; only a
                        // non-empty list changes its visibility.
                        if (result.getData() != null && result.getData().size() > 0) {
                            if (hasActiveAgreement(result.getData())) {
                                tvAgreements.setVisibility(View.VISIBLE);
                                showAgreementLinks(result.getData());
                            } else {
                                tvAgreements.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Builds text such as "《A》|《BC》" from the active agreements and covers each bracketed title
     * with a click span and a link color.
     */
    private void showAgreementLinks(List<Agreement> agreementList) {
        StringBuilder agreementsBuilder = new StringBuilder();
        for (Agreement agreement : agreementList) {
            if (agreement.getIsActive() == 0) continue;
            if (agreementsBuilder.length() > 0) {
                agreementsBuilder.append("|");
            }
            agreementsBuilder.append("《");
            agreementsBuilder.append(agreement.getAgreementType());
            agreementsBuilder.append("》");
        }
        CharSequence styleText = new SpannableStringBuilder(agreementsBuilder);
        int startPos = 0;
        // This loop must skip the same inactive entries as the first one, or the offsets would
        // drift. With "A" and "BC" the spans are 0–3 and 4–8.
        for (Agreement agreement : agreementList) {
            if (agreement.getIsActive() == 0) continue;
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(VersionInfoActivity.this, AgreementDetailActivity.class);
                    // NEW_TASK is added even though the start comes from an activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("AGREEMENT", agreement);
                    startActivity(intent);
                }
            };
            //args: 《  AGREEMENT_TYPE  》
            int endPos = startPos + 2 + agreement.getAgreementType().length();
            ((SpannableStringBuilder) styleText).setSpan(span, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((SpannableStringBuilder) styleText).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_link)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //+1 means the "|"
            startPos = endPos + 1;
        }
        if (tvAgreements != null) {
            // Without LinkMovementMethod the ClickableSpans would not respond to taps.
            tvAgreements.setMovementMethod(LinkMovementMethod.getInstance());
            tvAgreements.setText(styleText);
        }
    }

    /**
     * The first call inflates a dialog that shows only the progress area, hiding its own version
     * and changelog views, and routes download progress into its bar. Later calls just show it
     * again.
     */
    private void startDownload(String url) {
        if (updateDialog == null) {
            View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_app_update, null);
            WebView tvChangeLog = rootView.findViewById(R.id.tv_changelog);
            TextView tvVersion = rootView.findViewById(R.id.tv_update_version);
            LinearLayout llDownload = rootView.findViewById(R.id.ll_download);
            final ProgressBar pbDownload = rootView.findViewById(R.id.pb_download);
            updateDialog = new NormalDialog(this)
                    .setTitle(getString(R.string.title_app_update))
                    .setContent(rootView)
                    .setNoOnclickListener(getString(R.string.update_remind_me), (view, dialog) -> dialog.dismiss());
            // The listener captures this dialog's bar, which is why the dialog is created once and
            // reused.
            downloadManager.setProgressListener((progress, total) -> updateDownloadProgress(pbDownload, progress, total));
            updateDialog.setCanceledOnTouchOutside(false);
            // Because of these settings the dialog can only be closed by code, by completion, an
            // empty URL or onDestroy.
            updateDialog.setCancelable(false);
            updateDialog.show();
            updateDialog.hideBottomButton();
            tvVersion.setVisibility(View.GONE);
            tvChangeLog.setVisibility(View.GONE);
            llDownload.setVisibility(View.VISIBLE);
        } else if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
        // The empty-URL check runs after the dialog is shown, so the dialog is shown and then
        // immediately dismissed.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(this, "下载地址错误");
            updateDialog.dismiss();
            return;
        }
        final ProgressBar pbDownload = updateDialog.findViewById(R.id.pb_download);
        AppUpdater.downloadWithPermission(updateInfo.getDownload(), pbDownload, this, downloadManager);
    }

    @Override
    public void initView() {
        super.initView();
        setTitleText(getString(R.string.version_info));
        // Agreements load on every open, independently of the version check.
        loadAgreements();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here closes the dialog together with the activity that owns it.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (downloadManager != null) {
            downloadManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downloadManager != null) {
            downloadManager.resume();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_version_info;
    }

    @Override
    public void initData() {
        downloadManager = new ActivityLifecycleHelper(this);
        updateInfo = getIntent().getParcelableExtra("UpdateInfo");
        // With no "UpdateInfo" extra this shows the installed version and the check label.
        refreshVersionViews();
    }
}
