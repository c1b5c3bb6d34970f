/*
 * Thin static pass-through to Tools. The static initializer loads the ncgtools native library when
 * the class is first initialised, so the library is loaded before any delegated call runs.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.core.Tools;

public final class NativeTools {
    public static void init(final String data) {
        Tools.init(data);
    }

    public static String encode(final String body) {
        return Tools.encode(body);
    }

    public static String decode(final String body) {
        return Tools.decode(body);
    }

    public static String hash(final Object data, final String body) {
        return Tools.hash(data, body);
    }

    static {
        System.loadLibrary("ncgtools");
    }
}
