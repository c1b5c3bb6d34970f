// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** A track of a media stream. */
public class MediaStreamTrack {
    /** Enables or disables the track (setEnabled). */
    public boolean e(boolean enabled) {
        // Always true; WebRTC's setEnabled throws once the track is disposed.
        return true;
    }

    /** Releases the track (dispose). */
    public void c() {
    }
}
