/*
 * Settings screen that shows the language, version and debug-log options, saves two switches
 * through MmkvStore and drives log upload. The log path runs from onLogUploadClick to
 * showLogUploadDialog, which fills a shared selection list. UploadConfirmListener then submits a
 * LogZipTask to the single-thread executor, ZipUploadCallback uploads the zip and
 * UploadResponseCallback reports the result. Those helper classes reach into this fragment's
 * activity, executor and TAG fields. The version row text comes from sticky UpdateInfo events, and
 * the stored UpdateInfo is passed on to VersionInfoActivity.
 */
package com.alvoria.phone.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.UpdateInfo;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import sip.rtc.FastPermissions;

import com.alvoria.phone.activity.VersionInfoActivity;
import com.alvoria.phone.adapter.LogFileAdapter;
import com.alvoria.phone.model.LogFileInfo;
import com.alvoria.phone.utils.AppLocaleUtils;
import com.alvoria.phone.utils.AppUpdater;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.PageTrack;
import com.alvoria.phone.view.NormalDialog;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@PageTrack
public class SettingsRootFragment extends BaseFragment {

    /**
     * The zip and upload callbacks also use this as their log tag.
     */
    static final String TAG = SettingsRootFragment.class.getSimpleName();

    /**
     * Requested only on SDK levels below LOLLIPOP, before log upload or before file logging is
     * turned on.
     */
    private final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * There is one worker thread, so LogZipTask jobs from repeated confirms run one after another
     * rather than at the same time.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    @BindView(R.id.tv_lang_selected)
    TextView langSelected;
    @BindView(R.id.tv_isp)
    TextView tvIsp;
    @BindView(R.id.sc_debug)
    SwitchCompat scDebug;
    @BindView(R.id.sc_username_watermark)
    SwitchCompat scUsernameWatermark;
    @BindView(R.id.tv_app_version)
    TextView tvAppVersion;
    @BindView(R.id.cl_version)
    ConstraintLayout clVersion;

    /**
     * Set only when a received UpdateInfo needs an update. It stays null until then and is passed
     * as it is to VersionInfoActivity.
     */
    private UpdateInfo updateInfo;

    /**
     * False when the fragment has no arguments or the "register_user" flag is absent.
     */
    private boolean isRegisterUser() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("register_user", false);
    }

    /**
     * 显示日志上传对话框
     */
    private void showLogUploadDialog() {
        // Shared with UploadConfirmListener, and the item listener adds and removes entries in it,
        // so confirm sees the current picks. Each opening of the dialog builds a fresh list, so
        // picks do not carry over between openings.
        final List<LogFileInfo> selected = new ArrayList<>();
        new NormalDialog(activity)
                .setTitle(getStringSafely(R.string.log_upload))
                .setContent(R.layout.dialog_log_upload)
                .setLimitWidth(false)
                .setOnCreateListener((root, dialog) -> {
                    MRecyclerView list = dialog.findViewById(R.id.rv_log_list);
                    list.setRefresh(false);
                    // Each log file becomes a new LogFileInfo with its name, size, modified time
                    // and the File itself, which LogZipTask later reads.
                    List<File> files = AppLogger.listLogFiles();
                    List<LogFileInfo> fs = new ArrayList<>(files.size());
                    for (File file : files) {
                        LogFileInfo lf = new LogFileInfo();
                        lf.setFileName(file.getName());
                        lf.setFileSize(file.length());
                        lf.setLastModifyTime(new Date(file.lastModified()));
                        lf.setFile(file);
                        fs.add(lf);
                    }
                    LogFileAdapter adapter = new LogFileAdapter(fs);
                    adapter.setItemListener(new BaseRecyclerAdapter.ItemClickListener<LogFileInfo>() {
                        @Override
                        public void onItemClick(View view, LogFileInfo item, int layoutPosition) {
                            // Each tap flips the item's flag and mirrors it in selected: turning
                            // it on adds the item, turning it off removes it.
                            boolean nowSelected = !item.isSelected();
                            item.setSelected(nowSelected);
                            adapter.updateItemWithPayload(item, "select");
                            if (nowSelected) {
                                selected.add(item);
                            } else {
                                selected.remove(item);
                            }
                        }

                        @Override
                        public boolean onItemLongClick(View view, LogFileInfo item, int layoutPosition) {
                            return false;
                        }
                    });
                    list.setAdapter(adapter);
                    LinearLayoutManager llm = new LinearLayoutManager(activity);
                    llm.setOrientation(RecyclerView.VERTICAL);
                    list.setLayoutManager(llm);
                })
                .setYesOnclickListener(getStringSafely(R.string.confirm), new UploadConfirmListener(this, selected))
                .setNoOnclickListener(getStringSafely(R.string.cancel), new NormalDialog.NoClickListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        // Cancel only closes the dialog; nothing is zipped or uploaded.
                        dialog.dismiss();
                    }
                })
                .show();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings_root;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // The version row is hidden for register users.
        clVersion.setVisibility(isRegisterUser() ? View.GONE : View.VISIBLE);
        langSelected.setText(AppLocaleUtils.getLocale(activity).getDisplayName());
        // 默认开启
        scDebug.setChecked(MmkvStore.getBoolean("sp_debug", true));
        // The watermark switch starts off when no value was stored. These setChecked calls fire
        // the checked listeners, and openWriteLog2File ignores them because the switch was not
        // pressed.
        scUsernameWatermark.setChecked(MmkvStore.getBoolean("sp_enable_username_watermark", false));
    }

    @OnCheckedChanged(R.id.sc_username_watermark)
    public void enableUsernameWatermark(CompoundButton button, boolean enabled){
        // Stores every change, including the ones made by setChecked in initData, which write back
        // the value just read.
        MmkvStore.putBoolean("sp_enable_username_watermark", enabled);
    }

    @OnClick(R.id.cl_log)
    public void onLogUploadClick() {
        // From LOLLIPOP on, the dialog opens without a runtime permission request. Below it, the
        // dialog opens only if every storage permission is granted, and a denial does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showLogUploadDialog();
        } else {
            new FastPermissions(this)
                    .permissions(storagePermissions)
                    .callback(new FastPermissions.PermissionCallback() {
                        @Override
                        public void onResult(int requestCode, boolean allGranted, Map<String, Boolean> grantResults) {
                            if (allGranted) {
                                showLogUploadDialog();
                            }
                        }
                    })
                    .showRationale(true)
                    .request(0);
        }
    }

    @OnClick(R.id.cl_multi_lang)
    public void openMultiLangSetting() {
        // This and openServerSetting each hand a new sub-fragment to switchFragment for
        // fl_settings_container.
        switchFragment(new MultiLangFragment(), R.id.fl_settings_container);
    }

    @OnClick(R.id.cl_server)
    public void openServerSetting() {
        switchFragment(new ServerSettingFragment(), R.id.fl_settings_container);
    }

    @OnCheckedChanged(R.id.sc_debug)
    public void openWriteLog2File(CompoundButton btn, boolean on) {
        // Only user presses count. Programmatic setChecked calls, such as those in initData,
        // return here without touching logging or the store.
        if (!btn.isPressed()) {
            return;
        }
        // Turning on enables file logging and stores true. Below LOLLIPOP this happens only after
        // every storage permission is granted; otherwise nothing changes.
        if (on) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppLogger.setFileEnabled(true);
                MmkvStore.putBoolean("sp_debug", true);
            } else {
                new FastPermissions(this)
                        .permissions(storagePermissions)
                        .callback(new FastPermissions.PermissionCallback() {
                            @Override
                            public void onResult(int requestCode, boolean allGranted, Map<String, Boolean> grantResults) {
                                if (allGranted) {
                                    AppLogger.setFileEnabled(true);
                                    MmkvStore.putBoolean("sp_debug", true);
                                }
                            }
                        })
                        .showRationale(true)
                        .request(0);
            }
        } else {
            // Turning off needs no permission and takes effect at once.
            AppLogger.setFileEnabled(false);
            MmkvStore.putBoolean("sp_debug", false);
        }
    }

    @OnClick(R.id.cl_version)
    public void openVersionInfo() {
        Intent intent = new Intent(getContext(), VersionInfoActivity.class);
        // May be null when no update was found; VersionInfoActivity receives whatever is stored.
        intent.putExtra("UpdateInfo", updateInfo);
        startActivity(intent);
    }

    /**
     * Sticky delivery hands over the last posted UpdateInfo once the fragment is subscribed, and
     * ThreadMode.MAIN lets the method write the TextView directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void receiveUpdateInfo(UpdateInfo info) {
        // Only a result that needs an update replaces updateInfo. Otherwise the earlier value is
        // kept and only the text changes.
        if (AppUpdater.needsUpdate(getContext(), info.getCode())) {
            updateInfo = info;
            tvAppVersion.setText("有新版本！");
        } else {
            tvAppVersion.setText("已是最新版本");
        }
    }
}
