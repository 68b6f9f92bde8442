/*
 * Shows an Agreement taken from the Parcelable "AGREEMENT" extra by loading its info text as HTML
 * in a WebView, with JavaScript on and zoom off. initView reads the agreement, which only initData
 * assigns; when it is null, initView returns and leaves the title and web view untouched. After
 * each page load a small style element is injected.
 */
package com.alvoria.phone.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.view.CustomWebView;
import com.mideto.ulink.poc.R;

public class AgreementDetailActivity extends BaseHeadActivity {
    @BindView(R.id.wv_agreement)
    CustomWebView wvAgreement;
    private Agreement agreement;

    @Override
    public void initView() {
        super.initView();
        // Covers a missing extra or initData not having run yet; the web view is then left
        // unconfigured and empty.
        if(agreement == null){
            return;
        }

        // The agreement's type string is used as the screen title.
        setTitleText(agreement.getAgreementType());

        wvAgreement.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //超出手机屏幕宽度自动换行 params：覆盖父类初始webview css
                String params = "a { word-wrap: break-word; }";
                //调整样式
                String parent = "var style = document.createElement(\'style\');" +
                "style.innerHTML = \'" + params + "\';" + "document.head.appendChild(style);";

                // Runs after every page load and relies on JavaScript being on, which the settings
                // below turn on before the content is loaded.
                wvAgreement.evaluateJavascript(parent, null);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load instead of going ahead.
                handler.cancel();
            }
        });
        // Settings are applied after the client is set and before loadDataWithBaseURL, so they
        // take effect for the agreement page.
        WebSettings settings = wvAgreement.getSettings();
        //支持JS
        settings.setJavaScriptEnabled(true);
        //不支持放大
        settings.setSupportZoom(false);
        //不支持缩小
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        //加载文本
        wvAgreement.loadDataWithBaseURL(null, agreement.getInfo(), "text/html", "utf-8", null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement_detail;
    }

    @Override
    public void initData() {
        // getParcelableExtra gives null when the extra is missing, which sends initView into its
        // early return.
        agreement = getIntent().getParcelableExtra("AGREEMENT");

    }
}
