/*
 * Lets each response pass through unchanged, but first reads its body as JSON. When the "code"
 * field is 1002 or 1000, it logs the request URL and broadcasts an Intent whose action is the
 * app's package name and which carries a "Reason" extra. Receivers registered for that action can
 * then end the session.
 */
package com.mideto.base.http.j;

import android.content.Intent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import com.mideto.base.AppContextHolder;
import com.mideto.base.log.AppLogger;

/**
 * 会话过期拦截
 */
public class AuthExpiryInterceptor implements Interceptor {
    private static final String TAG = "g";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return response;
        }
        // 响应结果
        BufferedSource source = responseBody.source();
        // Requesting Long.MAX_VALUE bytes makes the source buffer the whole body, so the full text
        // can be read below.
        source.request(Long.MAX_VALUE);
        // The text is read from a clone of this buffer, so the body itself stays unconsumed for
        // the caller that reads it later.
        Buffer buffer = source.buffer();
        // 编码
        Charset charset = StandardCharsets.UTF_8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                // Uses the charset declared in Content-Type and keeps UTF-8 when none is declared.
                // An unsupported charset is printed, and UTF-8 is still used.
                charset = contentType.charset(charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        // 内容
        String result = buffer.clone().readString(charset);
        // 检查JSON结果是否为会话失效，是则发送登出广播
        try {
            // 构造JSON
            JSONObject object = new JSONObject(result);
            // optInt returns 0 when "code" is missing or not a number, and 0 matches no case
            // below, so no broadcast is sent.
            int code = object.optInt("code");
            Intent intent;
            switch (code) {
                // 会话过期
                case 1002:
                    AppLogger.debug(TAG, String.format("%s\u8bf7\u6c42token\u8fc7\u671f\uff0c\u53d1\u9001\u5e7f\u64ad(action=%s)...",
                            request.url().toString(),
                            AppContextHolder.getContext().getPackageName()));
                    intent = new Intent();
                    // Using the package name as the action limits delivery to receivers that
                    // listen for this app-specific action string.
                    intent.setAction(AppContextHolder.getContext().getPackageName());
                    // 广播登出
                    intent.putExtra("Reason", "\u60a8\u7684\u767b\u5f55\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                    AppContextHolder.getContext().sendBroadcast(intent);
                    break;
                // 会话失效
                case 1000:
                    AppLogger.debug(TAG, String.format("%s\u8bf7\u6c42token\u5931\u6548\uff0c\u53d1\u9001\u5e7f\u64ad(action=%s)...",
                            request.url().toString(),
                            AppContextHolder.getContext().getPackageName()));
                    intent = new Intent();
                    intent.setAction(AppContextHolder.getContext().getPackageName());
                    // 广播登出
                    intent.putExtra("Reason", "\u60a8\u7684\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                    AppContextHolder.getContext().sendBroadcast(intent);
                    break;
            }
        } catch (JSONException e) {
            // A body that is not a JSON object, such as HTML or an empty body, lands here. The
            // stack trace is printed and the response is still returned.
            e.printStackTrace();
        }
        return response;
    }
}
