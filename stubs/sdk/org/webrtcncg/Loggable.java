// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** Receives the engine's log lines. */
public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
