/*
 * Shows one web page in an in-app WebView, set up from the launching Intent's "url" and
 * "show_header_bar" extras. initData reads the extras, and initView configures the view through
 * initWebView and then loads the URL. After that, the WebView and chrome clients drive the
 * progress bar, the title, the close button, the error overlay, the JavaScript dialogs, file
 * picking and popup windows. A download can come from the WebView's download listener or from an
 * intercepted .mp4 link. Either way its URL, disposition and MIME type are stored in fields, so a
 * later permission grant can resume it through startDownload, which saves into the app's external
 * downloads directory and then opens the file. When the downloaded URL equals the URL the activity
 * was opened with, the activity finishes after the download fails, turns out missing or is opened.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.model.OAFileType;
import com.alvoria.phone.utils.FileUtil;
import com.alvoria.phone.utils.KeyboardResizeHelper;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.CustomWebView;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ProgressListener;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.socialize.utils.DeviceConfigInternal;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.rosuh.filepicker.config.FilePickerManager;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the permission callbacks so that EasyPermissions can report the result of the storage
 * request, made with request code 0, to onPermissionsGranted and onPermissionsDenied.
 */
public class WebActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "WebActivity";

    @BindView(R.id.webview_header)
    Group webviewHeader;
    @BindView(R.id.webview)
    CustomWebView webView;
    @BindView(R.id.base_nav_close)
    ImageView ivClose;
    @BindView(R.id.base_toolbar_title)
    TextView tvTitle;
    @BindView(R.id.pb_load_progress)
    ProgressBar pbLoadProgress;
    @BindView(R.id.load_error_views)
    Group loadErrorViews;
    /**
     * The URL loaded at start. It is also compared with downloadUrl, so an activity whose own URL
     * is the download target closes once that download is handled.
     */
    protected String url;
    /**
     * Defaults to false, so the header group stays hidden unless the caller asks for it.
     */
    private boolean showHeaderBar;
    /**
     * The page's pending file-chooser callback, held from onShowFileChooser until
     * onActivityResult. It is set back to null after one answer so the page is answered only once.
     */
    private ValueCallback<Uri[]> filePathCallback = null;

    /**
     * Arguments of the latest download request, kept in fields because the permission flow is
     * asynchronous. onPermissionsGranted reads them back to start the download, and a newer
     * request overwrites a pending older one.
     */
    private String downloadUrl;
    private String contentDisposition;
    private String mimeType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        showHeaderBar = getIntent().getBooleanExtra("show_header_bar", false);
        LogUtils.logDebug(TAG, "加载链接：" + url);
    }

    @OnClick({R.id.base_nav_back})
    public void back() {
        // Steps back through the WebView history first and only closes the activity when there is
        // no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @OnClick({R.id.base_nav_close})
    public void close() {
        finish();
    }

    @OnClick(R.id.btn_reload)
    public void errorReload() {
        // The overlay is hidden before reloading; onReceivedError shows it again if the main frame
        // fails once more.
        loadErrorViews.setVisibility(View.GONE);
        webView.reload();

    }

    @OnClick(R.id.btn_back)
    public void errorBack() {
        // Same as back, but it also clears the error overlay first so the previous page is not
        // hidden behind it.
        loadErrorViews.setVisibility(View.GONE);
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).autoDarkModeEnable(true).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        KeyboardResizeHelper.attachToActivity(this);
        // The WebView must be configured before loadUrl below, otherwise the first page would load
        // without JavaScript, DOM storage or the custom clients.
        initWebView();
        webviewHeader.setVisibility(showHeaderBar ? View.VISIBLE : View.GONE);
        webView.loadUrl(url);
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // 支持local storage
        webSettings.setDomStorageEnabled(true);
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 文字固定大小
        webSettings.setTextZoom(100);
        // 增加对窗口的支持（新页面）
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with the setting above, this lets pages open new windows; those requests arrive
        // in onCreateWindow of the chrome client.
        webSettings.setSupportMultipleWindows(true);
        // 修改UA模拟企业微信环境
        String WeixinUA = " wxwork/2.2.0 MicroMessenger/6.3.22 NetType/WIFI Language/zh";
        // This replaces the whole default user agent instead of appending to it, so every page
        // sees this fixed string with the extra tokens from the line above at its end.
        String newUA = "Mozilla/5.0 (Linux; Android 7.1.2; g3ds Build/NJH47F; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/53.0.2785.49 Mobile MQQBrowser/6.2 TBS/043508 Safari/537.36" + WeixinUA;
        webSettings.setUserAgentString(newUA);
        LogUtils.logDebug(TAG, "UA===>" + webSettings.getUserAgentString());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                LogUtils.logDebug(TAG, "doUpdateVisitedHistory: " + url);
                // 关闭页面
                if (url.endsWith("/closeWindow")) {
                    LogUtils.logDebug(TAG, "/closeWindow 关闭页面");
                    // A page can close the activity by navigating to any URL ending in
                    // /closeWindow; the check runs on every history update, reloads included.
                    close();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on each page start and hidden in onPageFinished, while the chrome client
                // fills in the percentage in between.
                pbLoadProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pbLoadProgress != null) {
                    pbLoadProgress.setVisibility(View.GONE);
                }
                if (webView != null) {
                    tvTitle.setText(webView.getTitle());
                    // The close button is shown only while there is history, because back would
                    // otherwise already finish the activity.
                    ivClose.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources such as images or scripts are ignored; only a failed
                // main document shows the error overlay.
                if (request.isForMainFrame()) {
                    loadErrorViews.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                if (sslErrorHandler != null) {
                    // 证书校验失败时停止加载
                    sslErrorHandler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LogUtils.logDebug(TAG, "shouldOverrideUrlLoading: " + url);
                // intent:// 开头的url交给本地应用处理
                if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        List<ResolveInfo> resolves = DeviceConfigInternal.context.getPackageManager().queryIntentActivities(intent, 0);
                        if (resolves.size() > 0) {
                            startActivityIfNeeded(intent, -1);
                        }
                        return true;
                    } catch (URISyntaxException e) {
                        // A malformed intent URI falls through to the .mp4 check and then to the
                        // default handling.
                        e.printStackTrace();
                    }
                }
                // mp4视频文件直接下载
                if (url.endsWith(".mp4")) {
                    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    downloadUrl = url;
                    contentDisposition = null;
                    mimeType = "video/mp4";
                    if (EasyPermissions.hasPermissions(WebActivity.this, perms)) {
                        startDownload(downloadUrl, contentDisposition, mimeType);
                    } else {
                        // Runtime permission requests exist only from Android 6 (API 23).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(perms, 0);
                        }
                    }
                    return true;
                }
                // Every other URL gets the default handling and loads in this WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Feeds 0–100 into the bar that onPageStarted made visible.
                pbLoadProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (webView != null) {
                    tvTitle.setText(webView.getTitle());
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the built-in alert with the app's dialog, which back presses and
                // outside taps cannot dismiss. The JsResult is therefore settled by one of the two
                // buttons, and the page waits for it. Returning true tells the WebView the app
                // handles the dialog.
                new NormalDialog(WebActivity.this)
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
                // Same dialog as onJsAlert with a different title. Confirm makes the page's
                // confirm() return true, and cancel makes it return false.
                new NormalDialog(WebActivity.this)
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
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                LogUtils.logDebug(TAG, "关闭页面");
                // window.close() from the page finishes the whole activity.
                close();
            }


            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
                LogUtils.logDebug(TAG, "打开新页面");
                // The popup WebView is not added to any layout here. Its client catches the
                // popup's navigation and reopens that URL in a new WebActivity instead.
                WebView newView = new WebView(view.getContext());
                // 支持javascript
                newView.getSettings().setJavaScriptEnabled(true);
                newView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                newView.getSettings().setSupportMultipleWindows(true);
                newView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        pbLoadProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (pbLoadProgress != null) {
                            pbLoadProgress.setVisibility(View.GONE);
                        }
                        if (webView != null) {
                            tvTitle.setText(webView.getTitle());
                            ivClose.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
                        }
                    }

                    @Override
                    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                        if (sslErrorHandler != null) {
                            // 证书校验失败时停止加载
                            sslErrorHandler.cancel();
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        LogUtils.logDebug(TAG, "shouldOverrideUrlLoading: " + url);
                        if (url.startsWith("intent://")) {
                            try {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                List<ResolveInfo> resolves = DeviceConfigInternal.context.getPackageManager().queryIntentActivities(intent, 0);
                                if (resolves.size() > 0) {
                                    startActivityIfNeeded(intent, -1);
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                        //把二级页面的url加载进新界面中显示
                        Intent intent = new Intent(WebActivity.this, WebActivity.class);
                        // Copies this activity's header-bar flag, so a parent opened with
                        // show_header_bar true opens its children with the header too.
                        boolean headBarIsShow = WebActivity.this.getIntent().getBooleanExtra("show_header_bar", false);
                        intent.putExtra("url", url);
                        intent.putExtra("show_header_bar", headBarIsShow);
                        startActivity(intent);
                        // Returning true keeps the URL from loading in the popup WebView.
                        return true;
                    }
                });
                //将新的webview加载到WebViewTransport中
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                // Only one chooser request is kept, and it is answered in onActivityResult under
                // request code 1. Returning true means the WebView waits for that answer.
                filePathCallback = callback;
                WebActivity.this.openFileChooser();
                return true;
            }

        });

        // 支持文件下载
        webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) ->
                onDownloadRequested(downloadUrl, userAgent, contentDisposition, mimeType, contentLength)
        );
    }

    /**
     * Same permission gate as the .mp4 branch of shouldOverrideUrlLoading. If storage permissions
     * are held, the download starts now; otherwise they are requested with code 0 and
     * onPermissionsGranted starts the stored download.
     */
    private void onDownloadRequested(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // 文件下载请求
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        this.downloadUrl = downloadUrl;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        if (EasyPermissions.hasPermissions(this, perms)) {
            startDownload(this.downloadUrl, this.contentDisposition, this.mimeType);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(perms, 0);
            }
        }
    }

    private void startDownload(String downloadUrl, String contentDisposition, String mimeType) {
        LogUtils.logDebug(TAG, "下载URL：" + downloadUrl);
        // guessFileName combines the URL, Content-Disposition and MIME type. For example, a
        // disposition of attachment; filename="report.pdf" yields report.pdf whatever the URL path
        // is.
        String fileName = URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType);
        // App-specific external downloads directory; onComplete joins this same path with fileName
        // to check the result.
        String directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        // The tag downloadFile matches the tag given to the loading dialog in ajaxStart.
        HttpClient2.getInstance().url(downloadUrl).tag("downloadFile").filePath(directory).fileName(fileName).download(true).build()
                .execute(new ProgressListener() {
                    @Override
                    public void ajaxEnd() {
                        super.ajaxEnd();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void ajaxStart() {
                        super.ajaxStart();
                        ToastUtils.showToast(WebActivity.this, "开始下载：" + fileName);
                        LoadingProgressDialog.showLoading(WebActivity.this, "下载中...", "downloadFile");
                    }

                    @Override
                    public void onException(int exceptionType, String msg) {
                        // The toast is skipped once the activity is finishing or destroyed, but
                        // the dialog is still stopped.
                        if (!isFinishing() && !isDestroyed()) {
                            ToastUtils.showToast(WebActivity.this, "下载失败：" + msg);
                        }
                        LoadingProgressDialog.stopLoading();
                        // When the failed download is the URL this activity was opened with, the
                        // activity closes.
                        if (TextUtils.equals(WebActivity.this.downloadUrl, url)) {
                            finish();
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        LoadingProgressDialog.stopLoading();
                        // Checks that a file exists at the expected path before opening it.
                        checkDownloadedFile(directory + File.separator + fileName);
                    }
                });

    }

    private Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private Uri[] getSelectedUris(Intent data) {
        List<String> mSelected = FilePickerManager.f();
        Uri[] results;

        results = new Uri[mSelected.size()];
        for (int index = 0; index < mSelected.size(); index++) {
            LogUtils.logDebug(TAG, "url: " + mSelected.get(index));
            results[index] = Uri.parse("file://" + mSelected.get(index));
        }
        return results;
    }

    /**
     * The chosen paths are later read from FilePickerManager.f() in getSelectedUris.
     */
    private void openFileChooser() {
        // 选择文件
        LogUtils.logDebug(TAG, "openFileChooserByThirdParty");
        ArrayList docs = new ArrayList<>();
        docs.add(new OAFileType());

        FilePickerManager.a(this).D(docs, true).C(1).b(1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loading dialog so it does not outlive the activity while a download is still
        // running.
        LoadingProgressDialog.stopLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // 处理文件
            if (filePathCallback == null) {
                return;
            }
            // A null Intent still answers the page, with null. A chooser callback left unanswered
            // keeps the WebView from opening the chooser again.
            if (null == data) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            }

            // Any result other than RESULT_OK, a cancel for example, answers the page with null.
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                results = this.getSelectedUris(data);
            }
            // 把选择结果回调给网页
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    private void checkDownloadedFile(String uri) {
        LogUtils.logDebug(TAG, "下载URI=" + uri);
        // An empty path skips the file checks and goes straight to the finish test below.
        if (!TextUtils.isEmpty(uri)) {
            File file = new File(uri);
            if (file.exists()) {
                ToastUtils.showToast(WebActivity.this, String.format(Locale.CHINA, "%s下载成功", file.getName()));
                openFile(file);
                // Returns early because openFile does its own finish check in its finally block.
                return;
            } else {
                ToastUtils.showToast(WebActivity.this, String.format(Locale.CHINA, "%s不存在", file.getName()));
            }
        }
        if (TextUtils.equals(this.downloadUrl, url)) {
            finish();
        }
    }

    private void openFile(File file) {
        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // The read grant on the content URI is added from Android 7, matching getFileUri;
            // NEW_TASK is set on both paths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // 因Android7后对文件外链的安全限制，跨App资源传递需要使用 FileProvider.getUriForFile 打开
            installIntent.setDataAndType(getFileUri(file), FileUtil.getMimeType(file));
            // If no app handles this type, startActivity throws and the catch shows a toast
            // instead.
            startActivity(installIntent);
        } catch (Exception e) {
            ToastUtils.showToast(WebActivity.this, "打开文件失败");
        } finally {
            // Runs whether opening succeeded or failed.
            if (TextUtils.equals(this.downloadUrl, url)) {
                finish();
            }
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only code 0, the storage request, is handled. The stored fields supply the download
        // because this callback gets only the permission list.
        if (requestCode == 0) {
            startDownload(downloadUrl, contentDisposition, mimeType);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 0) {
            ToastUtils.showToast(WebActivity.this, "存储权限被拒绝，无法下载文件");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
