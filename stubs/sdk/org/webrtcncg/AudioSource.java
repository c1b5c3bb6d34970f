// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** A local audio source (the microphone); it captures nothing. */
public class AudioSource {
    /** Releases the source (dispose). */
    public void c() {
    }
}
