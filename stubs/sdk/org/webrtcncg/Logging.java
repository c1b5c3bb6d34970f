// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** The engine's log: lines go to the injected logger, if any. */
public class Logging {
    public enum Severity {
        LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE
    }

    private static volatile Loggable logger;
    private static volatile Severity level = Severity.LS_INFO;

    static void inject(Loggable loggable, Severity severity) {
        logger = loggable;
        level = severity;
    }

    /** Debug (d). */
    public static void d(String tag, String message) {
        log(Severity.LS_INFO, tag, message);
    }

    /** Error with its cause (e). */
    public static void e(String tag, String message, Throwable e) {
        // The cause is joined onto the same line here; WebRTC logs the message, the cause and its
        // stack trace as separate lines.
        log(Severity.LS_ERROR, tag, message + ": " + e);
    }

    /** Warning (w). */
    public static void b(String tag, String message) {
        log(Severity.LS_WARNING, tag, message);
    }

    private static void log(Severity severity, String tag, String message) {
        Loggable l = logger;
        // With no logger injected, lines are dropped here; WebRTC then logs natively or through
        // java.util.logging.
        if (l != null && severity.ordinal() >= level.ordinal()) l.onLogMessage(message, severity, tag);
    }
}
