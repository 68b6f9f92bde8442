/*
 * Hosts a WebView page whose address comes from the "URL" argument and links web features to
 * Android. JavaScript alerts and confirms become NormalDialogs, new windows are sent to
 * WebActivity, file inputs are filled from a file picker, and downloads are saved to the app's
 * external Downloads directory and then opened. initViews reads url and initData loads it, so url
 * must be set before initData runs. A download request is stored in fileUrl, fileName and mimeType
 * first. It is then downloaded at once, or after a permission grant replays it. A file-input
 * callback is held until onActivityResult answers it.
 */
package com.alvoria.phone.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.alvoria.phone.activity.WebActivity;
import com.alvoria.phone.model.OAFileType;
import com.alvoria.phone.utils.FileUtil;
import com.alvoria.phone.utils.KeyboardResizeHelper;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.CustomWebView;
import com.alvoria.phone.view.NormalDialog;
import com.bumptech.glide.Glide;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ProgressListener;
import com.mideto.ulink.poc.R;
import com.yuyh.library.imgsel.common.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class H5BaseFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Pending callback from a web file input, set in onShowFileChooser. onActivityResult answers
     * it once and then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @BindView(R.id.webview)
    CustomWebView webView;

    /**
     * Set from the arguments in initViews and loaded in initData; it is protected so subclasses
     * can read or set it.
     */
    protected String url;


    /**
     * Pending download kept across a permission prompt. Both the ".mp4" link route and the
     * download-listener route overwrite these fields, so only the latest request runs after
     * permission is granted.
     */
    private String fileUrl;
    private String fileName;
    private String mimeType;

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    @Override
    public void initData() {
        // The cast requires the layout's root view to be a FrameLayout.
        KeyboardResizeHelper.attachToLayout((FrameLayout) rootView);

        // 配置yuyh库
        lib.image.selector.nav.ImageSelectorNav.getInstance().setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide
                        .with(context)
                        .load(path)
                        .into(imageView);
            }
        });

        // With multiple-window support and automatic window opening both on, window.open calls
        // reach onCreateWindow instead of loading in this view.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // A fixed 100% text zoom keeps page text from following the system font scale.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling on every SSL error means a page with any certificate error does not
                // load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Links ending in ".mp4" are downloaded instead of opened. fileName is null, so
                // guessFileName uses the URL; ".../clip.mp4" becomes "clip.mp4". A link such as
                // ".../clip.mp4?t=1" does not end in ".mp4" and loads normally.
                if (url.endsWith(".mp4")) {
                    String[] perms = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    };

                    fileUrl = url;
                    fileName = null;
                    mimeType = "video/mp4";
                    if (EasyPermissions.hasPermissions(activity, perms)) {
                        downloadFile(fileUrl, fileName, mimeType);
                    } else {
                        // The result arrives in onRequestPermissionsResult, which hands it to
                        // EasyPermissions and then to onPermissionsGranted or onPermissionsDenied.
                        H5BaseFragment.this.requestPermissions(perms, FILE_PROVIDER_REQUEST_CODE);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(
                    WebView view,
                    boolean isDialog,
                    boolean isUserGesture,
                    Message resultMsg) {
                // The new WebView is never added to a layout. Its client opens every URL it is
                // asked to load in WebActivity and returns true, so the page does not render
                // inside it.
                WebView newWebView = new WebView(view.getContext());

                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                newWebView.getSettings().setSupportMultipleWindows(true);

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    }
                });
                // The new view is handed back through the transport, and sending resultMsg
                // completes window creation. Returning true tells the WebView that a window was
                // created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The dialog cannot be cancelled, so the JavaScript result is always settled by
                // one of the two buttons. Returning true makes the page wait for that answer.
                new NormalDialog(activity)
                        .setTitle(getString(R.string.alert))
                        .setContent(message)
                        .setYesOnclickListener(getString(R.string.dialog_confirm), (v, dialog) -> {
                            dialog.dismiss();
                            result.confirm();
                        }).setNoOnclickListener(getString(R.string.dialog_cancel), (v, dialog) -> {
                            dialog.dismiss();
                            result.cancel();
                        }).setDialogCancelable(false).show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Confirm makes the page's confirm() return true and cancel makes it return false;
                // the dialog is non-cancellable as with alerts.
                new NormalDialog(activity)
                        .setTitle(getString(R.string.prompt))
                        .setContent(message)
                        .setYesOnclickListener(getString(R.string.dialog_confirm), (v, dialog) -> {
                            dialog.dismiss();
                            result.confirm();
                        }).setNoOnclickListener(getString(R.string.dialog_cancel), (v, dialog) -> {
                    dialog.dismiss();
                    result.cancel();
                }).setDialogCancelable(false).show();
                return true;
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Returning true commits to calling onReceiveValue later, and onActivityResult
                // does so once the picker returns.
                H5BaseFragment.this.filePathCallback = filePathCallback;
                H5BaseFragment.this.openFileChooser();
                return true;
            }
        });

        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        });

        webView.loadUrl(url);
    }

    private void downloadFile(String url, String contentDisposition, String mimeType) {
        LogUtils.logDebug("H5BaseFragment", "下载URL：" + url);
        // guessFileName combines the URL, Content-Disposition and MIME type. For example,
        // "attachment; filename=report.pdf" gives "report.pdf". From the ".mp4" route the
        // disposition is null, so the name comes from the URL.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        final String downloadDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        HttpClient2.download()
                .url(url)
                .savePath(downloadDir)
                .saveName(fileName)
                .overwrite(true)
                .build()
                .execute(new ProgressListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ToastUtils.showToast(activity, "开始下载：" + fileName);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The full path is rebuilt from the directory and the guessed name.
                        // onDownloadComplete then checks that the file exists before opening it.
                        onDownloadComplete(downloadDir + File.separator + fileName);
                    }

                    @Override
                    public void onFailure(int code, String errorMessage) {
                        // The failure toast is skipped once the activity is gone or finishing.
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        ToastUtils.showToast(activity, "下载失败：" + errorMessage);
                    }
                });
    }

    private Uri toFileUri(File file) {
        Uri fileUri;
        // From API 24 the file is shared as a FileProvider content URI whose authority is the
        // package name plus ".fileProvider", which must match the manifest's provider. Earlier
        // versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileProvider",
                    file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    private Uri[] getSelectedFileUris(Intent data) {
        List<String> list = me.rosuh.filepicker.config.FilePickerManager.f();
        Uri[] fileUris = new Uri[list.size()];
        for (int i = 0; i < list.size(); i++) {
            LogUtils.logDebug("H5BaseFragment", "url: " + list.get(i));

            fileUris[i] = Uri.parse("file://" + list.get(i));
        }
        return fileUris;
    }

    private void onDownloadStart(
            String url,
            String userAgent,
            String contentDisposition,
            String mimetype,
            long contentLength) {
        String[] perms = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        fileUrl = url;
        // In this route fileName holds the Content-Disposition header, which downloadFile receives
        // as its contentDisposition argument.
        fileName = contentDisposition;
        mimeType = mimetype;

        if (EasyPermissions.hasPermissions(activity, perms)) {
            downloadFile(fileUrl, fileName, mimeType);
        } else {
            requestPermissions(perms, FILE_PROVIDER_REQUEST_CODE);
        }
    }

    private void onDownloadComplete(String filename) {
        LogUtils.logDebug("H5BaseFragment", "下载完成：" + filename);
        // An empty path is ignored without a toast.
        if (!TextUtils.isEmpty(filename)) {
            File file = new File(filename);
            if (file.exists()) {
                ToastUtils.showToast(activity, String.format(Locale.CHINA, "%s下载成功", file.getName()));
                openFile(file);
            } else {
                ToastUtils.showToast(activity, String.format(Locale.CHINA, "%s不存在", file.getName()));
            }
        }
    }

    private void openFile(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A content URI needs the read grant so the viewer app can open it. NEW_TASK is
                // added on every version.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(toFileUri(file), FileUtil.getMimeType(file));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(activity, "打开文件失败");
        }
    }

    private void openFileChooser() {
        LogUtils.logDebug("H5BaseFragment", "openFileChooserByThirdParty");
        // A single OAFileType entry is the only filter passed to the picker.
        ArrayList fileTypes = new ArrayList<>();
        fileTypes.add(new OAFileType());
        // The final call passes 1, which is the same value that onActivityResult checks as
        // FILE_CHOOSER_REQUEST_CODE.
        me.rosuh.filepicker.config.FilePickerManager.b(this)
                .D(fileTypes, true)
                .C(1)
                .b(1);
    }

    /**
     * 0 tags the storage permission request made before a download, and 1 tags the file picker
     * result.
     */
    private static final int FILE_PROVIDER_REQUEST_CODE = 0;
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == FILE_PROVIDER_REQUEST_CODE) {
            // Replays the stored request with the values saved before the prompt.
            downloadFile(fileUrl, fileName, mimeType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // A result with no pending callback is ignored.
            if (filePathCallback == null) {
                return;
            }
            if (data == null) {
                // A null value tells the WebView that nothing was chosen. Clearing the callback
                // keeps a later result from answering it twice.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }

            Uri[] fileUris = null;
            // Any result other than RESULT_OK sends null, the same as a cancelled choice.
            if (resultCode == Activity.RESULT_OK) {
                fileUris = getSelectedFileUris(data);
            }

            filePathCallback.onReceiveValue(fileUris);
            filePathCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume forces the root to match its parent's height when it has layout params, and
        // then requests layout either way.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        rootView.requestLayout();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == FILE_PROVIDER_REQUEST_CODE) {
            // Only a toast is shown; the stored request stays until the next one overwrites it.
            ToastUtils.showToast(activity, "存储权限被拒绝，无法下载文件");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_h5_base;
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            // The address is read under the key "URL"; without arguments url keeps its earlier
            // value.
            url = getArguments().getString("URL");
        }
    }
}
