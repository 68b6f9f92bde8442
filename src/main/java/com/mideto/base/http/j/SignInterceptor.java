/*
 * Signs every outgoing request, except terminal-log uploads, by adding a random "nonce" header and
 * a "sign" header. The sign is the encrypted nonce joined with the current time adjusted by a
 * server time offset. Before signing, it makes sure the crypto configuration is loaded. The first
 * time it runs, it computes the offset once from the configured server-time URL. That URL is
 * fetched by a separate client that accepts any certificate and host name. The offset is stored in
 * HttpClient.serverTimeOffset, which every instance shares.
 */
package com.mideto.base.http.j;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient;
import com.mideto.base.log.AppLogger;

/**
 * 签名加密
 */
public class SignInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // 初始化加密
        ensureCrypto();
        // 日志上传，不进行任何处理
        if (request.url().toString().contains("ecm/terminalLog/upload")) {
            // Log uploads skip time sync and signing, although ensureCrypto has already run for
            // them.
            return chain.proceed(request);
        }
        // Locking on HttpClient.class serializes time sync, signing and the proceed call across
        // all threads and instances, so the shared offset is computed only once.
        synchronized (HttpClient.class) {
            // 同步服务器时间
            syncServerTime();
            // 生成随机数
            String nonce = String.valueOf(generateNonce());
            // 获取当前时间
            long timestamp = System.currentTimeMillis();
            // 融合时间差
            timestamp = timestamp + HttpClient.serverTimeOffset.longValue();
            // 融合为签名
            String sign = sign(nonce, String.valueOf(timestamp));
            // Existing nonce and sign headers are removed first, so a request that passes through
            // again carries one fresh pair instead of duplicates.
            return chain.proceed(request.newBuilder().removeHeader("nonce").removeHeader("sign")
                    .addHeader("nonce", nonce)
                    .addHeader("sign", sign)
                    .build());
        }
    }

    /**
     * 初始化加密
     */
    private void ensureCrypto() {
        // 初始化加密
        if (CryptoConfig.getEncryptionType() == null) {
            // Runs only while no encryption type is set, so the config is fetched on the first
            // request and skipped afterwards.
            AppLogger.debug("SignInterceptor", "\u521d\u59cb\u5316Crypto");
            CryptoConfig.fetchConfig();
            AppLogger.debug("SignInterceptor", "\u521d\u59cb\u5316Crypto\u5b8c\u6210\uff1a" + CryptoConfig.getEncryptionType());
        }
    }

    /**
     * 同步服务器时间
     */
    private void syncServerTime() {
        // 同步服务器时间
        if (HttpClient.serverTimeOffset == null) {
            // With no URL configured, the offset is fixed at 0, which is non-null, so this branch
            // never runs again.
            if (TextUtils.isEmpty(HttpClient.serverTimeUrl)) {
                AppLogger.debug("SignInterceptor", "\u670d\u52a1\u5668\u5730\u5740\u4e3a\u7a7a\uff0c\u65e0\u6cd5\u540c\u6b65\u670d\u52a1\u5668\u65f6\u95f4");
                HttpClient.serverTimeOffset = 0L;
            } else {
                // The offset is set to 0 before the request, so even if the request fails, sync is
                // never attempted a second time.
                HttpClient.serverTimeOffset = 0L;
                // 服务器时间接口不验证SSL证书
                OkHttpClient okClient = new OkHttpClient.Builder()
                        .sslSocketFactory(createSslSocketFactory())
                        .hostnameVerifier(new AcceptAnyHostnameVerifier())
                        .build();
                // 访问服务器接口
                String url = HttpClient.serverTimeUrl;
                // This client has none of the main client's interceptors, so the time request is
                // neither signed nor intercepted again. It runs synchronously while the lock is
                // held.
                Call call = okClient.newCall(new Request.Builder().url(url).get().build());
                try {
                    Response httpClientResponse = call.execute();
                    if (httpClientResponse.body() != null) {
                        // 服务器返回结果
                        String resultString = httpClientResponse.body().string();
                        AppLogger.debug("SignInterceptor", "\u8bf7\u6c42\u670d\u52a1\u5668\u65f6\u95f4\uff1a" + HttpClient.serverTimeUrl);
                        AppLogger.debug("SignInterceptor", "\u8bf7\u6c42\u670d\u52a1\u5668\u65f6\u95f4\u7ed3\u679c\uff1a" + resultString);
                        JSONObject resultObject = new JSONObject(resultString);
                        // optLong returns 0 when "data" is missing or not numeric, and in that
                        // case the offset stays 0.
                        long serverTimestamp = resultObject.optLong("data");
                        // 差值
                        if (serverTimestamp != 0) {
                            // Example: the server returns 1000500 and the local clock reads
                            // 1000000, so the offset is 500 and later timestamps are shifted by
                            // +500 ms.
                            HttpClient.serverTimeOffset = serverTimestamp - System.currentTimeMillis();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.error("SignInterceptor", "\u8bf7\u6c42\u670d\u52a1\u5668\u65f6\u95f4\u51fa\u9519\uff1a" + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * 创建信任所有证书的SSLSocketFactory，失败时返回null
     */
    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory createSslSocketFactory() {
        // Any exception during setup is swallowed, and null is returned in that case.
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new TrustEverythingManager()}, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return socketFactory;
    }

    /**
     * 生成1000到9998之间的随机数
     */
    private long generateNonce() {
        // nextInt(8999) yields 0 to 8998, so adding 1000 gives a four-digit nonce between 1000 and
        // 9998.
        Random random = new Random();
        long n = random.nextInt(8999) + 1000;
        return n;
    }

    /**
     * 根据随机数和时间戳生成签名
     */
    private String sign(String nonce, String timestamp) {
        // The nonce and timestamp are joined with no separator before encryption. For example,
        // nonce "4821" and timestamp 1000500 give the input "48211000500".
        return CryptoConfig.encrypt(nonce + timestamp);
    }

    /**
     * 忽略主机验证器
     */
    private static class AcceptAnyHostnameVerifier implements HostnameVerifier {
        /**
         * Approves every host name and is used only for the server-time client.
         */
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    }

    /**
     * 接受所有证书
     */
    private static class TrustEverythingManager implements X509TrustManager {
        /**
         * Neither check method throws, so the server-time client accepts any certificate chain.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
