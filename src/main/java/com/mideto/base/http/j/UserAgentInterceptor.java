package com.mideto.base.http.j;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.mideto.base.http.HttpConfig;

/**
 * 用户客户端拦截器
 */
public class UserAgentInterceptor implements Interceptor {
    // UA
    private String userAgent = null;

    /**
     * 构造函数，使用默认UA
     */
    public UserAgentInterceptor() {
        // The default value is read once, when the interceptor is built, so later changes to
        // HttpConfig.defaultUserAgent do not affect this instance.
        this.userAgent = HttpConfig.defaultUserAgent;
    }

    /**
     * 构造函数，指定UA
     */
    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * 将控制字符（制表符除外）和非ASCII字符转义为\\uXXXX形式
     */
    private String escapeNonAscii(String s) {
        StringBuilder newString = new StringBuilder();
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (c <= '\u001f' && c != '\t' || c >= '\u007f') {
                newString.append(String.format("\\u%04x", (int) c));
            } else {
                newString.append(c);
            }
        }
        return newString.toString();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Removing the header before adding it leaves exactly one User-Agent, replacing any value
        // the request already had.
        Request newRequest = request.newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", escapeNonAscii(userAgent))
                .build();
        return chain.proceed(newRequest);
    }
}
