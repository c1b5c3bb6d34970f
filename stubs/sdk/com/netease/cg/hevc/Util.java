// Stand-in of the super-resolution renderer (com.netease.cg.hevc, native, not served): not the library itself.
package com.netease.cg.hevc;

/** The library's log, written to the logger the app sets. */
public final class Util {
    /** Receives the library's log lines. */
    public interface Logger {
    }

    private Util() {
    }

    public static void setLogImpl(Logger logger) {
    }

    public static void logD(String message) {
    }
}
