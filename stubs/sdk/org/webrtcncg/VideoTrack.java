// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A video track: the frames its connection receives go to every sink added to it. */
public class VideoTrack extends MediaStreamTrack {
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    /** Adds a sink (addSink). */
    public void f(VideoSink sink) {
        // Unlike WebRTC, accepts null and duplicates; a duplicate gets frames twice.
        sinks.add(sink);
    }

    /** Removes a sink (removeSink). */
    public void h(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
