/*
 * Gives okhttp Cookie objects an equality and hash based only on name, domain, path, secure and
 * hostOnly, ignoring value and expiry, so a set of these wrappers holds one entry per cookie slot
 * and a newer cookie can take the place of an older one in the same slot. wrapAll wraps a whole
 * collection in iteration order for bulk use.
 */
package com.mideto.base.http.cookie.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * <pre>
 *     desc   : Wraps a Cookie so that its identity is based on name, domain, path, secure and hostOnly
 * </pre>
 */
class CookieIdentity {
    private Cookie cookie;

    CookieIdentity(Cookie cookie) {
        this.cookie = cookie;
    }

    static List<CookieIdentity> wrapAll(Collection<Cookie> cookies) {
        List<CookieIdentity> identities = new ArrayList<>(cookies.size());
        for (Cookie cookie : cookies) {
            identities.add(new CookieIdentity(cookie));
        }
        return identities;
    }

    Cookie getCookie() {
        return cookie;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CookieIdentity)) {
            return false;
        }

        CookieIdentity otherIdentity = (CookieIdentity) other;

        // Name, domain and path compare case-sensitively; two cookies that differ only in value or
        // expiresAt are equal here.
        return otherIdentity.cookie.name().equals(cookie.name())
                && otherIdentity.cookie.domain().equals(cookie.domain())
                && otherIdentity.cookie.path().equals(cookie.path())
                && otherIdentity.cookie.secure() == cookie.secure()
                && otherIdentity.cookie.hostOnly() == cookie.hostOnly();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + cookie.name().hashCode();
        hash = 31 * hash + cookie.domain().hashCode();
        hash = 31 * hash + cookie.path().hashCode();
        // The booleans are mixed in as 0 or 1 over the same five fields equals checks, so equal
        // identities always give equal hashes.
        hash = 31 * hash + (cookie.secure() ? 0 : 1);
        hash = 31 * hash + (cookie.hostOnly() ? 0 : 1);
        return hash;
    }
}
