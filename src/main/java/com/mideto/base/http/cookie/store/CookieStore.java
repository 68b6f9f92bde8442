package com.mideto.base.http.cookie.store;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * <pre>
 *     desc   :  Allows to store cookies in RAM.
 * </pre>
 */
public interface CookieStore extends Iterable<Cookie> {

    /**
     * Adds the given cookies. The iterator must support remove(), because the jar prunes cookies
     * through it.
     */
    void addAll(Collection<Cookie> cookies);

}
