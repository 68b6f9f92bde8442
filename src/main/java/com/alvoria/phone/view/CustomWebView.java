/*
 * A WebView that cancels loading on any certificate error, fixes text zoom at 100% and exposes
 * itself to page scripts under the name "Ulink". A script calls exec with an operation name and a
 * JSON string. exec parses the data, sends it to openActivity or switchTab, and returns a JsResult
 * serialized to JSON, with code 200 on success and 0 on failure. The view also works with its
 * grandparent on touch handling, so horizontal drags stay with the page until it reaches a
 * horizontal scroll limit.
 */
package com.alvoria.phone.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvoria.phone.utils.LogUtils;
import com.mideto.base.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends WebView {

    /**
     * Set from clampedX on each over-scroll and reset on ACTION_DOWN. When true, the page sits at
     * a horizontal scroll limit.
     */
    private boolean isScrollX = false;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            //证书异常时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling instead of proceeding means a page with a certificate error is never
                // loaded.
                handler.cancel();
            }
        });
        WebSettings webSettings = getSettings();
        webSettings.setTextZoom(100);   //全局缩放,关闭系统无障碍设置影响
        //支持h5调用客户端
        addJavascriptInterface(this, "Ulink");
    }

    /**
     * Reads ActivityName, ExtraName and ExtraData, each defaulting to "", finds the class by name
     * through reflection, and starts it with one string extra. For example,
     * {"ActivityName":"a.b.C","ExtraName":"k","ExtraData":"v"} starts a.b.C with extra k="v". A
     * class that cannot be found leaves clazz null and gives the final error. A class that exists
     * but is not a declared activity gives the ActivityNotFoundException error.
     */
    private JsResult<?> openActivity(JSONObject jsonObject) {
        if (null == jsonObject) {
            return JsResult.error(0, "参数不正确");
        }
        String activityName = jsonObject.optString("ActivityName", "");
        String extraName = jsonObject.optString("ExtraName", "");
        String extraData = jsonObject.optString("ExtraData", "");
        LogUtils.logDebug("test", "ExtraName=" + extraName + ", ExtraData=" + extraData);
        Class<?> clazz = null;
        try {
            clazz = Class.forName(activityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (clazz != null) {
            Intent intent = new Intent(getContext(), clazz);
            intent.putExtra(extraName, extraData);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return JsResult.error(0, "界面不存在");
            }
            return JsResult.success("操作成功");
        }
        return JsResult.error(0, "ActivityName:" + activityName + "非法");
    }

    /**
     * Sends a broadcast with action "switchTab" and the TabName extra. It always reports success,
     * because sending a broadcast does not tell whether any receiver handled it.
     */
    private JsResult<?> switchTab(JSONObject jsonObject) {
        if (null == jsonObject) {
            return JsResult.error(0, "参数不正确");
        }
        String tabName = jsonObject.optString("TabName", "");
        Intent intent = new Intent("switchTab");
        intent.putExtra("TabName", tabName);
        getContext().sendBroadcast(intent);
        return JsResult.success("操作成功");
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public String exec(String operatorName, String data) {

        JSONObject jsonObject = null;
        if (TextUtils.isEmpty(operatorName)) {
            return JsResult.error(0, "操作无效").toString();
        }
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsResult<?> jsResult;
        switch (operatorName) {
            case "openActivity":
                jsResult = openActivity(jsonObject);
                break;
            case "switchTab":
                jsResult = switchTab(jsonObject);
                break;
            default:
                jsResult = JsResult.error(0, "操作无效");
                break;
        }

        return jsResult.toString();
    }


    //处理与外层容器的滑动冲突
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedX is true when the horizontal scroll hit its minimum or maximum.
        isScrollX = clampedX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //禁止滑动事件的转发
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // During a move, the grandparent may intercept only once the page is clamped
                    // horizontally, so an outer container takes the swipe at the edge. This needs
                    // a grandparent; the chain is not null-checked.
                    getParent().getParent().requestDisallowInterceptTouchEvent(!isScrollX);
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Each gesture starts unclamped, so the grandparent cannot intercept until an
                    // over-scroll reports a clamp.
                    isScrollX = false;
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                default:
                    // Up, cancel and any other single-pointer action release the lock.
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        } else {
            // 多点触控
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * toString returns JsonUtils.toJson(this), and that string is what exec hands back to the
     * script.
     */
    static class JsResult<T> {
        private int code;
        private String message;

        public JsResult() {
        }

        public static JsResult<?> error(int code, String message) {
            JsResult<String> result = new JsResult<>();
            result.setCode(code);
            result.setMessage(message);
            return result;
        }

        public static JsResult<?> success(String message) {
            JsResult<String> result = new JsResult<>();
            // 200 marks success; every error path in this class uses 0.
            result.setCode(200);
            result.setMessage(message);
            return result;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }
    }
}
