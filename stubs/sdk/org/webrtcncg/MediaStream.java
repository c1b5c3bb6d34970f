// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

import java.util.ArrayList;
import java.util.List;

/** A remote stream: its audio and video tracks. */
public class MediaStream {
    /** The audio tracks (audioTracks). */
    public final List<AudioTrack> a = new ArrayList<>();
    /** The video tracks (videoTracks). */
    public final List<VideoTrack> b = new ArrayList<>();
}
