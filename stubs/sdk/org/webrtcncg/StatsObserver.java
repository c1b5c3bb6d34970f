// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** Receives the reports of one getStats call. */
public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
