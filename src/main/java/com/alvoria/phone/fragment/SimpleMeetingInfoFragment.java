/*
 * Shows a live session's title, start time, sponsor and HTML description, with the description
 * rendered in a WebView. The LiveInfo comes from the "live_info" argument: it is read in initViews
 * and displayed in initData, and updateInfo redisplays newer data. After each page load, a script
 * gives every image a click handler that calls openImage through the JavaScript interface named
 * "imagelistner", which opens an image viewer.
 */
package com.alvoria.phone.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.view.CustomWebView;
import com.mideto.ulink.poc.R;

import ecm.model.LiveInfo;

public class SimpleMeetingInfoFragment extends BaseFragment {
    @BindView(R.id.tv_live_title)
    TextView tvLiveTitle;
    @BindView(R.id.tv_live_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_live_sponsor)
    TextView tvSponsor;
    @BindView(R.id.wv_live_info)
    CustomWebView wvLiveInfo;

    /**
     * Created on the first image tap and reused after that; only its URL argument changes between
     * taps.
     */
    private ImageViewerFragment imageViewerFragment;
    private LiveInfo liveInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_simple_meeting_info;
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            liveInfo = getArguments().getParcelable("live_info");
        }
    }

    @Override
    public void initData() {
        if (liveInfo != null) {
            showLiveInfo(liveInfo);
        }
    }

    public void updateInfo(LiveInfo liveInfo) {
        if(liveInfo != null) {
            showLiveInfo(liveInfo);
        }
    }

    /**
     * Called from onPageFinished, so all img elements already exist. Each handler passes its
     * image's src to openImage. Nothing happens when the view is not bound.
     */
    private void injectImageClickHandler() {
        if (wvLiveInfo != null) {
            wvLiveInfo.evaluateJavascript("(function(){" +
                    "var objs = document.getElementsByTagName(\"img\"); " +
                    "for(var i=0;i<objs.length;i++)  " +
                    "{    objs[i].onclick=function()      " +
                    "{          window.imagelistner.openImage(this.src);      }  }})()", null);
        }
    }

    /**
     * Places the description as raw markup inside a word-wrapping div. The meta tag declares a
     * content security policy of no scripts, objects or frames for the page.
     */
    private String wrapHtml(String html) {
        String htmlContent = "<html><head><meta http-equiv=\"Content-Security-Policy\" "
                + "content=\"script-src 'none'; object-src 'none'; frame-src 'none'\"></head><body>"
                + "<div style=\"word-wrap:break-word;\">" + html;
        htmlContent += "</div></body></html>";
        return htmlContent;
    }

    /**
     * Each call reconfigures the WebView and reloads the description, so updateInfo can be called
     * repeatedly. JavaScript is enabled because evaluateJavascript needs it for the injected click
     * script.
     */
    private void showLiveInfo(LiveInfo info) {
        tvLiveTitle.setText(info.getSubject());
        // The start timestamp is shown as year-month-day followed by hours and minutes in 24-hour
        // form.
        tvStartTime.setText(DateUtils.formatTime(info.getStartTimeStamp(), "yyyy-MM-dd HH:mm"));
        tvSponsor.setText(info.getSponsor());

        WebSettings settings = wvLiveInfo.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        wvLiveInfo.addJavascriptInterface(this, "imagelistner");
        // The transparent color and zero alpha let the fragment's own background show behind the
        // description.
        wvLiveInfo.setBackgroundColor(Color.TRANSPARENT);
        wvLiveInfo.getBackground().setAlpha(0);
        //配置WebViewClient
        wvLiveInfo.setWebViewClient(new WebViewClient() {
            @Override
            //页面加载完触发
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                injectImageClickHandler();
            }

            @Override
            //页面开始加载触发
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses any resource whose certificate fails validation, so it is not
                // loaded.
                handler.cancel();
            }
        });
        // Loads the wrapped HTML as inline data with a null base URL and utf-8 encoding.
        wvLiveInfo.loadDataWithBaseURL(null, wrapHtml(info.getDescription()), "text/html", "utf-8", null);
    }

    /**
     * WebView图片点击回调
     */
    @JavascriptInterface
    public void openImage(String imgSrc) {
        // Runs on the WebView's bridge thread: the viewer is shown from the main thread, and a tap
        // while it is open does not add it a second time.
        postRunnable(() -> {
        if (imageViewerFragment == null) {
            imageViewerFragment = new ImageViewerFragment();
            Bundle bundle = new Bundle();
            imageViewerFragment.setArguments(bundle);
        }
        if (imageViewerFragment.isAdded()) {
            return;
        }
        // The reused instance has its arguments overwritten before each show, so the viewer opens
        // the image that was tapped last.
        imageViewerFragment.getArguments().putString("URL", imgSrc);
        imageViewerFragment.show(getChildFragmentManager(), "ImageViewer");
        });
    }
}
