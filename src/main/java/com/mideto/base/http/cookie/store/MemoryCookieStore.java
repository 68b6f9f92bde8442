/*
 * Keeps cookies in memory as a HashSet of CookieIdentity, so at most one cookie is held per name,
 * domain, path, secure and hostOnly combination. Iteration unwraps each identity back to its
 * Cookie, and removal goes through to the set.
 */
package com.mideto.base.http.cookie.store;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Cookie;

/**
 * <pre>
 *     desc   : MemoryCookieStore implementation backed by a {@link Set}.
 * </pre>
 */
public class MemoryCookieStore implements CookieStore {

    private Set<CookieIdentity> cookies = new HashSet<>();

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        for (CookieIdentity cookieToRemove : CookieIdentity.wrapAll(newCookies)) {
            // Removing first matters: HashSet.add keeps an equal element already present, so
            // without the remove the older cookie would stay.
            cookies.remove(cookieToRemove);
            cookies.add(cookieToRemove);
        }
    }

    @Override
    public Iterator<Cookie> iterator() {
        return new CookieIterator();
    }

    private class CookieIterator implements Iterator<Cookie> {
        private Iterator<CookieIdentity> delegate = cookies.iterator();

        public CookieIterator() {}

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public Cookie next() {
            return delegate.next().getCookie();
        }

        @Override
        public void remove() {
            // A failure from the set iterator is printed, not thrown, so the caller's loop
            // continues.
            try {
                delegate.remove();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
