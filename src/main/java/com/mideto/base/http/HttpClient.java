/*
 * Holds one lazily built OkHttp client behind a lock. It has signing, User-Agent and
 * session-expiry interceptors, and a cookie jar that also persists cookies when an app context is
 * available. Many static names (shared, config, init, prepare and the request factories) lead to
 * that same instance or to a JsonPutRequestBuilder set to one method; the instance methods also
 * add a URL. derive makes per-request variants from the same builder so they share its dispatcher,
 * and cancel stops tagged calls both through HttpCall's live list and through that dispatcher. TLS
 * for those variants comes from one SslConfig built on first need.
 */
package com.mideto.base.http;

import android.content.Context;

import com.mideto.base.AppContextHolder;
import com.mideto.base.http.cookie.PersistentCookieJar;
import com.mideto.base.http.cookie.persistence.PersistentCookieStorage;
import com.mideto.base.http.cookie.store.MemoryCookieStore;
import com.mideto.base.http.i.AcceptAllTrustManager;
import com.mideto.base.http.i.AllowAllHostnameVerifier;
import com.mideto.base.http.i.CompositeTrustManager;
import com.mideto.base.http.i.SslConfig;
import com.mideto.base.http.j.AuthExpiryInterceptor;
import com.mideto.base.http.j.SignInterceptor;
import com.mideto.base.http.j.UserAgentInterceptor;
import com.mideto.base.http.log.HttpLogger;
import com.mideto.base.http.request.HttpTask;
import com.mideto.base.http.request.JsonPutRequestBuilder;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The app's REST client: one OkHttp client (signing, User-Agent, session expiry, cookies) and the
 * factories of request builders. HttpClient2 and HttpManager are the same façade under the names
 * their callers use.
 */
public class HttpClient {
    /** Server clock minus this device's, in ms; null until SignInterceptor syncs it. */
    public static Long serverTimeOffset;
    /** Where SignInterceptor reads the server time ({"data": epoch ms}). */
    public static String serverTimeUrl;
    /** Origin of the request start times (BaseRequest). */
    public static long baseNanos = System.nanoTime();
    /** Gives the stored login token for withToken/withAuth/authenticated; set by the app at start. */
    public static TokenProvider tokenProvider;

    public interface TokenProvider {
        String getToken();
    }

    /**
     * Guards both the instance and the TLS objects; init(String) locks on the class instead.
     */
    private static final Object lock = new Object();
    /**
     * Kept in a field so that derive can remove this very interceptor from a copied builder.
     */
    private static final AuthExpiryInterceptor authExpiry = new AuthExpiryInterceptor();
    private static HttpClient instance;
    private static SslConfig sslConfig;
    private static SSLContext sslContext;
    private OkHttpClient okHttpClient;

    public static HttpClient getInstance() {
        synchronized (lock) {
            if (instance == null) {
                // With no context, the jar gets null storage instead of a PersistentCookieStorage.
                Context context = AppContextHolder.getContext();
                instance = new HttpClient();
                // Interceptors run in the order they are added, so signing sees the request first
                // and the expiry check sees the answer first on the way back.
                instance.okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(new SignInterceptor())
                        .addInterceptor(new UserAgentInterceptor())
                        .addInterceptor(authExpiry)
                        .cookieJar(new PersistentCookieJar(new MemoryCookieStore(),
                                context == null ? null : new PersistentCookieStorage(context)))
                        .build();
            }
            return instance;
        }
    }

    public static HttpClient shared() {
        return getInstance();
    }

    public static HttpClient config() {
        return getInstance();
    }

    /** Builds the client now rather than on first use. */
    public static void init() {
        getInstance();
    }

    public static void prepare() {
        init();
    }

    /** Sets the server time URL; the next signed request syncs the clock from it. */
    public static void init(String serverTimeUrl) {
        synchronized (HttpClient.class) {
            HttpClient.serverTimeUrl = serverTimeUrl;
            // Both fields change together under the class lock, which is a different lock from the
            // one guarding the instance.
            serverTimeOffset = null;
        }
        init();
    }

    public static void log(String tag) {
        HttpLogger.debug("HttpClient", tag);
    }

    /**
     * Cancels every queued or running call whose tag (the request id) equals tag; the callbacks of
     * those sent with one get onCancel, not their answer.
     */
    public static void cancel(String tag) {
        // HttpCall covers calls sent with a callback; the dispatcher sweep also reaches calls sent
        // by execute() or made outside HttpCall.
        HttpCall.cancel(tag);
        // Derived clients share this dispatcher, so their calls are found here too.
        Dispatcher dispatcher = getInstance().okHttpClient.dispatcher();
        List<Call> calls = new ArrayList<>(dispatcher.queuedCalls());
        calls.addAll(dispatcher.runningCalls());
        for (Call call : calls) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
    }

    public static void cancelTag(String tag) {
        cancel(tag);
    }

    public static void cancelByTag(String tag) {
        cancel(tag);
    }

    private static HttpTask create(int method) {
        // Every factory makes a JsonPutRequestBuilder and only the method constant differs: json()
        // and postJson() both give POST.
        return new JsonPutRequestBuilder().method(method);
    }

    public static HttpTask get() { return create(HttpTask.GET); }
    public static HttpTask objectRequest() { return create(HttpTask.GET); }
    public static HttpTask plainRequest() { return create(HttpTask.GET); }
    public static HttpTask post() { return create(HttpTask.POST); }
    public static HttpTask json() { return create(HttpTask.POST); }
    public static HttpTask jsonRequest() { return create(HttpTask.POST); }
    public static HttpTask postJson() { return create(HttpTask.POST); }
    public static HttpTask newRequest() { return create(HttpTask.POST); }
    public static HttpTask patch() { return create(HttpTask.PATCH); }
    public static HttpTask put() { return create(HttpTask.PUT); }
    public static HttpTask putJson() { return create(HttpTask.PUT); }
    public static HttpTask delete() { return create(HttpTask.DELETE); }
    public static HttpTask stringRequest() { return create(HttpTask.TEXT); }
    public static HttpTask download() { return create(HttpTask.DOWNLOAD); }
    public static HttpTask upload() { return create(HttpTask.MULTIPART); }

    public HttpTask url(String url) { return create(HttpTask.AUTO).url(url); }
    public HttpTask get(String url) { return create(HttpTask.GET).url(url); }
    public HttpTask post(String url) { return create(HttpTask.POST).url(url); }
    /**
     * newRequest(url) is a POST, like its form without arguments.
     */
    public HttpTask newRequest(String url) { return post(url); }

    OkHttpClient okHttpClient() {
        return okHttpClient;
    }

    /**
     * This client, or one that shares its connections and dispatcher (so cancel finds its calls)
     * with a request's own TLS and timeouts (ms). A download streams to its file, so it skips the
     * expiry check, which reads the whole body.
     */
    public HttpClient derive(boolean ssl, int connectMs, int readMs, int writeMs, boolean download) {
        // With no option set, the shared client is returned as is, so most requests reuse one
        // OkHttpClient.
        if (!ssl && connectMs <= 0 && readMs <= 0 && writeMs <= 0 && !download) return this;
        // newBuilder keeps the interceptors, connection pool and dispatcher; readMs 30000, for
        // example, changes only the read timeout.
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        if (ssl) {
            // Both the socket factory and the trust manager come from the one SslConfig built on
            // first use, so every ssl(true) client shares one SSLContext.
            builder.sslSocketFactory(sslConfig().getSocketFactory(), sslConfig().getTrustManager())
                    .hostnameVerifier(new AllowAllHostnameVerifier());
        }
        if (connectMs > 0) builder.connectTimeout(connectMs, TimeUnit.MILLISECONDS);
        if (readMs > 0) builder.readTimeout(readMs, TimeUnit.MILLISECONDS);
        if (writeMs > 0) builder.writeTimeout(writeMs, TimeUnit.MILLISECONDS);
        // This works because the copied builder's list holds the same authExpiry object that
        // getInstance added.
        if (download) builder.interceptors().remove(authExpiry);
        // The new wrapper is not stored, so each call to derive builds another client.
        HttpClient client = new HttpClient();
        client.okHttpClient = builder.build();
        return client;
    }

    /** TLS of ssl(true) requests and of the media clients: system trust, then any certificate. */
    private static SslConfig sslConfig() {
        synchronized (lock) {
            if (sslConfig == null) {
                try {
                    X509TrustManager trustManager = new CompositeTrustManager(new TrustManager[]{new AcceptAllTrustManager()});
                    sslContext = SSLContext.getInstance("TLS");
                    // Null key managers and a null random source leave both choices to the
                    // installed providers.
                    sslContext.init(null, new TrustManager[]{trustManager}, null);
                    sslConfig = new SslConfig();
                    sslConfig.setSocketFactory(sslContext.getSocketFactory());
                    sslConfig.setTrustManager(trustManager);
                } catch (GeneralSecurityException e) {
                    // Setup failures become unchecked, so derive and getSslContext need no throws
                    // clause; sslConfig stays null, so the next call tries again.
                    throw new IllegalStateException(e);
                }
            }
            return sslConfig;
        }
    }

    public SSLContext getSslContext() {
        // Called for its side effect, since sslContext is only ever set inside sslConfig.
        sslConfig();
        return sslContext;
    }

    public SSLContext sslContext() {
        return getSslContext();
    }
}
