/*
 * Stand-in for PersistentCookieJar's CookieCache (com.github.franmontiel:PersistentCookieJar, JitPack only):
 * the in-memory cookie store of PersistentCookieJar.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    /** Adds the cookies, each replacing a stored one of the same name, domain and path. */
    void addAll(Collection<Cookie> cookies);
}
