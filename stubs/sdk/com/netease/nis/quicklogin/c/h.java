// Stand-in of the NetEase Yidun quick-login (one-tap carrier login) SDK: not the SDK itself.
package com.netease.nis.quicklogin.c;

import android.util.Log;

/**
 * The SDK's internal error reporter under its obfuscated name: {@code h.e()} is the instance,
 * {@code d()} its reporter, {@code r(url)} records a request url that failed.
 */
public final class h {
    private static final h INSTANCE = new h();

    private h() {
    }

    public static h e() {
        return INSTANCE;
    }

    public h d() {
        return this;
    }

    public void r(String url) {
        Log.w("QuickLogin", "request failed: " + url);
    }
}
