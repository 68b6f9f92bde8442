/*
 * Saves, loads and deletes OkHttp cookies in a private preferences file, keyed so that a cookie
 * with the same origin, path and name replaces the stored one. load rebuilds each cookie by
 * parsing its stored text against the URL taken back out of its key, and save and removeAll write
 * their changes through apply.
 */
package com.mideto.base.http.cookie.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps persistent cookies in SharedPreferences, one entry per cookie: the key is its origin and
 * name, the value its Set-Cookie text. Nothing to write opens no editor: every request asks to
 * remove its expired cookies, mostly none.
 */
public class PersistentCookieStorage {
    private final SharedPreferences preferences;

    public PersistentCookieStorage(Context context) {
        preferences = context.getSharedPreferences("http_cookies", Context.MODE_PRIVATE);
    }

    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    public List<Cookie> load() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            HttpUrl url = HttpUrl.parse(key.substring(0, key.lastIndexOf('|')));
            // Entries whose URL part or stored text no longer parse are skipped rather than
            // failing the whole load.
            Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie != null) cookies.add(cookie);
        }
        return cookies;
    }

    public void save(List<Cookie> cookies) {
        if (cookies.isEmpty()) return;
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) editor.putString(key(cookie), cookie.toString());
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        if (cookies.isEmpty()) return;
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : cookies) editor.remove(key(cookie));
        editor.apply();
    }
}
