// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** An audio track; it plays nothing. */
public class AudioTrack extends MediaStreamTrack {
    /** Sets the playout volume, 0..10 (setVolume). */
    public void g(double volume) {
    }
}
