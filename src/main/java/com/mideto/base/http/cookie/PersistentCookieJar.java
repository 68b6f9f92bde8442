package com.mideto.base.http.cookie;

import com.mideto.base.http.cookie.persistence.PersistentCookieStorage;
import com.mideto.base.http.cookie.store.CookieStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * <pre>
 *     desc   : A cookie jar that manages a cookie store and a persistent cookie storage.
 *
 *     This class is thread-safe and thus can be called from multiple threads
 *     The operations in this class are synchronized, otherwise there could be synchronization issues between
 *     the CookieStore and the PersistentCookieStorage
 * </pre>
 */
public class PersistentCookieJar implements CookieJar {

    private CookieStore cookieStore;
    private PersistentCookieStorage cookieStorage;

    /**
     * Constructs a PersistentCookieJar
     * @param cookieStore CookieStore instance to use. Cannot be null.
     * @param cookieStorage PersistentCookieStorage instance to use. May be null, then cookies are kept in memory only.
     */
    public PersistentCookieJar(CookieStore cookieStore,
                               PersistentCookieStorage cookieStorage) {
        // Cookies persisted earlier are copied into memory first, so the first request after
        // startup already sends them. Without storage, the jar starts empty.
        this.cookieStore = cookieStore;
        this.cookieStorage = cookieStorage;
        if (cookieStorage != null) {
            cookieStore.addAll(cookieStorage.load());
        }
    }

    /**
     * Session cookies (persistent() false) are kept in memory only and never written to storage.
     */
    private static List<Cookie> persistentOnly(List<Cookie> cookies) {
        List<Cookie> persistentCookies = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistentCookies.add(cookie);
            }
        }
        return persistentCookies;
    }

    /**
     * OkHttp gives session cookies a far-future expiresAt, so only cookies with a real expiry can
     * ever count as expired.
     */
    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    @Override
    synchronized public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // 移除与新cookie同名且匹配该url的旧cookie
        List<Cookie> changedCookies = new ArrayList<>();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Any stored cookie that matches this url and has the same name (compared ignoring
                // case) is dropped. The dropped ones are collected so storage can forget them too.
                for (Iterator<Cookie> iterator = cookieStore.iterator(); iterator.hasNext(); ) {
                    Cookie currentCookie = iterator.next();
                    if (currentCookie.matches(url) && cookie.name().equalsIgnoreCase(currentCookie.name())) {
                        changedCookies.add(currentCookie);
                        iterator.remove();
                    }
                }
            }
        }

        // Storage removes the replaced cookies before the new ones are saved. With the opposite
        // order, a new cookie equal to a replaced one would be deleted right after being saved.
        cookieStore.addAll(cookies);
        if (cookieStorage != null) {
            cookieStorage.removeAll(changedCookies);
            cookieStorage.save(persistentOnly(cookies));
        }
    }

    @Override
    synchronized public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> removedCookies = new ArrayList<>();
        List<Cookie> cookies = new ArrayList<>();
        // Expired cookies are pruned here, during lookup, from memory and storage alike. An
        // expired cookie is never returned, even if it matches the url.
        for (Iterator<Cookie> iterator = cookieStore.iterator(); iterator.hasNext(); ) {
            Cookie currentCookie = iterator.next();
            if (isExpired(currentCookie)) {
                removedCookies.add(currentCookie);
                iterator.remove();
            } else if (currentCookie.matches(url)) {
                cookies.add(currentCookie);
            }
        }

        if (cookieStorage != null) {
            cookieStorage.removeAll(removedCookies);
        }

        return cookies;
    }

}
