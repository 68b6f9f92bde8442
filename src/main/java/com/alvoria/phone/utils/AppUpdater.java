/*
 * Compares a server-supplied UpdateInfo with the installed version code, shows an update dialog
 * through DialogActivity, and downloads and installs the new package. showUpdateDialog registers a
 * listener under a key and then starts DialogActivity with that key. The yes button swaps the
 * dialog's buttons for a progress bar and calls downloadWithPermission, which downloads at once or
 * first goes through AndroidOPermissionActivity for storage permission. downloadApk saves the file
 * with HttpClient2 into the app's external downloads folder and passes the path to
 * ActivityLifecycleHelper.install. A second route, driven by DownloadManager broadcasts and the
 * static fields, installs through a package viewer intent and then kills the process.
 */
package com.alvoria.phone.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import api.model.UpdateInfo;

import com.alvoria.phone.activity.AndroidOPermissionActivity;
import com.alvoria.phone.activity.DialogActivity;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ProgressListener;
import com.mideto.ulink.poc.R;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * APP更新工具
 */

public class AppUpdater {
    /**
     * appContext, downloadManager and downloadId are read by checkDownloadStatus, so all three
     * must be set before a broadcast reaches downloadReceiver.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static DownloadManager downloadManager;
    /**
     * The intent is never inspected; every broadcast triggers a status query, and the query's id
     * filter decides which download is checked.
     */
    private static BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleDownloadEvent();
        }
    };
    private static long downloadId;

    static void handleDownloadEvent() {
        checkDownloadStatus();
    }

    private static void checkDownloadStatus() {

        DownloadManager.Query query = new DownloadManager.Query();
        // An empty cursor means no download has this id, and nothing happens. Running or paused
        // statuses fall through the switch with no action.
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {

            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(statusIndex);

            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // COLUMN_LOCAL_FILENAME holds a file system path, which installApk wraps in a
                    // File.
                    String apkUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    installApk(appContext, apkUri);
                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(appContext, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        cursor.close();
    }

    public static void downloadWithPermission(String url, ProgressBar progressBar, Context context, ActivityLifecycleHelper updateHelper) {
        // Both read and write storage must already be granted. Otherwise the callback is stored in
        // a static field on AndroidOPermissionActivity before that activity starts, which is how
        // the result reaches it.
        if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            downloadApk(url, progressBar, context, updateHelper);
        } else {
            AndroidOPermissionActivity.permissionCallback = new ActivityLifecycleHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    downloadApk(url, progressBar, context, updateHelper);
                }

                @Override
                public void onDenied() {
                    // On denial the user can open this app's system settings page or cancel;
                    // either choice finishes the context when it is an Activity.
                    new NormalDialog(context).titleHide(true)
                            .setContent("授权失败，无法安装应用，请到设置中开启存储权限")
                            .setYesOnclickListener("去设置", new NormalDialog.YesClickListener() {
                                @Override
                                public void onClick(View view, Dialog dialog) {
                                    dialog.dismiss();
                                    Intent intentpe = new Intent();
                                    intentpe.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intentpe.setData(Uri.fromParts("package", context.getPackageName(), null));
                                    context.startActivity(intentpe);
                                    if (context instanceof Activity) {
                                        ((Activity) context).finish();
                                    }
                                }
                            }).setNoOnclickListener("取消", new NormalDialog.NoClickListener() {
                        @Override
                        public void onClick(View view, Dialog dialog) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }

                            dialog.dismiss();
                        }
                    }).show();
                }
            };

            Intent intent = new Intent(context, AndroidOPermissionActivity.class);
            // NEW_TASK lets the start succeed when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void downloadApk(String url, ProgressBar progressBar, Context context, ActivityLifecycleHelper updateHelper) {
        String dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();

        // The download always goes to the app-specific Downloads folder under a fixed file name,
        // and onComplete rebuilds that same path for install.
        HttpClient2.init();
        HttpClient2
                .download()
                .url(url)
                .async(true)
                .dir(dir)
                .fileName("ulink.apk")
                .build()
                .execute(new ProgressListener() {
                    @Override
                    public void onError(int httpCode, String errorMessage) {
                        ToastUtils.showLong(context,
                                "下载失败：" + errorMessage);
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }

                    @Override
                    public void onProgress(long totalLength, long transferedLength) {
                        super.onProgress(totalLength, transferedLength);
                        LogUtils.logDebug("UpdateUtil", "totalLength="+totalLength+", transferedLength="+transferedLength);
                        // This guards the division below; a total of zero leaves the bar
                        // untouched.
                        if (totalLength == 0) return;

                        if (transferedLength != totalLength) {
                            // Example: 2,500,000 of 10,000,000 bytes gives 25.0, cast to 25. post
                            // runs setProgress on the bar's UI thread.
                            double process = 1.0 * transferedLength / (totalLength * 1.0) * 100;
                            progressBar.post(() -> progressBar.setProgress((int) process));
                        } else {
                            // When transferred equals total, the hosting activity is finished here
                            // as well as in onComplete.
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }

                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        if (updateHelper != null) {
                            // Install is handed to ActivityLifecycleHelper with the same folder
                            // and file name used for the download; with a null helper nothing is
                            // installed.
                            updateHelper.install(dir+"/ulink.apk");
                        }
                    }
                });

    }

    /**
     * A failed package lookup returns 0, so needsUpdate then treats any positive online code as
     * newer.
     */
    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * The int code is widened to long for the comparison, and equal codes mean no update. Example:
     * installed 41 and online 42 gives true.
     */
    public static boolean needsUpdate(Context context, long onlineCode) {
        int curCode = getVersionCode(context);
        if (curCode < onlineCode) {
            return true;
        } else {
            return false;
        }
    }

    private static void installApk(Context context, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            File file = new File(uri);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri installUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    installUri = FileProvider.getUriForFile(context, "com.sxah.projmanager.fileprovider", file);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installUri = Uri.fromFile(file);
                }

                intent.setDataAndType(installUri, "application/vnd.android.package-archive");
                context.startActivity(intent);
                // The process is killed right after the installer starts, so no further code in
                // this app runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
        }

        // Reached for an empty path or a file that does not exist.
        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
    }

    public static void showUpdateDialog(Context context, UpdateInfo info) {
        if (info == null) return;

        // getCode must not return null here, because the Long is unboxed to long for needsUpdate.
        Long onlineCode = info.getCode();
        if (!needsUpdate(context, onlineCode)) {
            LogUtils.logDebug("UpdateUtil", "无需升级：当前版本=" + getVersionCode(context)
                        + ", 服务器版本="
                        + onlineCode);
            return;
        }

        // The same key is used for addListener and in the intent extra, which is how
        // DialogActivity finds this listener; it is registered before the activity starts.
        String eventKey = "UpdateDialog";
        DialogActivity.addListener(eventKey, new DialogActivity.DialogListenerAdapter() {
            // These fields are filled in onDialogCreate and used by the later callbacks, so those
            // callbacks rely on creation having run first.
            ProgressBar progressBar;
            WebView changelogView;
            LinearLayout downloadLayout;
            TextView versionView;
            ActivityLifecycleHelper updateHelper;

            @Override
            public void onDialogResume(DialogActivity dialog) {
                super.onDialogResume(dialog);
                // The dialog's resume and pause are forwarded to the helper, which stays null
                // until onDialogCreate.
                if (updateHelper != null) {
                    updateHelper.resume();
                }
            }

            @Override
            public void onNoClick(View view, DialogActivity dialog) {
                super.onNoClick(view, dialog);
                dialog.finish();
            }

            @Override
            public void onDialogCreate(DialogActivity dialog) {
                super.onDialogCreate(dialog);
                // The helper is bound to this dialog activity, and both progress and install go
                // through it.
                updateHelper = new ActivityLifecycleHelper(dialog);
                versionView = dialog.getContentView().findViewById(R.id.tv_update_version);
                changelogView = dialog.getContentView().findViewById(R.id.tv_changelog);
                downloadLayout = dialog.getContentView().findViewById(R.id.ll_download);
                progressBar = dialog.getContentView().findViewById(R.id.pb_download);

                String versionInfo = dialog.getString(R.string.version) + info.getVersion() + "\n" + dialog.getString(R.string.update_log) + "\n";
                versionView.setText(versionInfo);

                List<String> updateInfoList = info.getUpdateInfo();
                // A null or empty change list leaves the WebView blank and its settings unchanged.
                if (updateInfoList != null && updateInfoList.size() > 0) {
                    WebSettings webSettings = changelogView.getSettings();
                    // JavaScript is on but file URL access is off; the only content is the joined
                    // change strings, loaded with a null base URL.
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                    webSettings.setSupportZoom(false);
                    webSettings.setBuiltInZoomControls(false);
                    webSettings.setDisplayZoomControls(false);

                    StringBuilder stringBuilder = new StringBuilder();
                    for (String str : updateInfoList) {
                        stringBuilder.append(str);
                        // With two or more entries each one is followed by <br>, e.g. ["a","b"]
                        // becomes "a<br>b<br>"; a single entry gets none.
                        if (updateInfoList.size() > 1) {
                            stringBuilder.append("<br>");
                        }
                    }

                    changelogView.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "utf-8", null);
                }
            }

            @Override
            public void onDialogPause(DialogActivity dialog) {
                super.onDialogPause(dialog);
                if (updateHelper != null) {
                    updateHelper.pause();
                }
            }

            private void updateProgress(int progress) {
                progressBar.setProgress(progress);
            }

            // This uses the same percent math as downloadApk's listener but is fed by the helper's
            // progress listener. It finishes the dialog activity when transferred equals total.
            private void onProgress(DialogActivity activity, int transferedLength, int totalLength) {
                if (totalLength == 0) return;

                if (transferedLength != totalLength) {
                    double process = 1.0 * transferedLength / (totalLength * 1.0) * 100;
                    progressBar.post(() -> updateProgress((int) process));
                } else {
                    activity.finish();
                }
            }

            @Override
            public void onYesClick(View view, DialogActivity dialog) {
                super.onYesClick(view, dialog);
                // A missing address keeps the dialog's buttons.
                if (TextUtils.isEmpty(info.getDownload())) {
                    ToastUtils.show(dialog, "下载地址错误");
                    return;
                }
                // The changelog and version views are swapped for the progress layout before the
                // download starts.
                dialog.hideViews();
                changelogView.setVisibility(View.GONE);
                versionView.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                updateHelper.setProgressListener((transferedLength, totalLength) -> onProgress(dialog, transferedLength, totalLength));

                // The dialog is passed as the context, so the finish calls in the download
                // callbacks close this dialog activity.
                downloadWithPermission(info.getDownload(), progressBar, dialog, updateHelper);
            }
        });

        Intent intent = new Intent(context, DialogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_title", context.getString(R.string.title_app_update));
        intent.putExtra("dialog_yes", context.getString(R.string.update_confirm));
        intent.putExtra("dialog_no", context.getString(R.string.update_remind_me));
        intent.putExtra("dialog_content", R.layout.dialog_app_update);
        // A value of 1 hides the no button, leaving the user only the update choice.
        intent.putExtra("dialog_hide_no_button", info.getIsupdate() == 1);
        intent.putExtra("dialog_event_key", eventKey);
        context.startActivity(intent);
    }
}
