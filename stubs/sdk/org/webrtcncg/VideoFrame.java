// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** A decoded frame: a buffer, its rotation and its timestamp. */
public class VideoFrame {
    /** Frame pixels. */
    public interface Buffer {
        int getWidth();

        int getHeight();

        Buffer toI420();

        /**
         * WebRTC's buffers are reference-counted with retain; here release stands alone.
         */
        void release();
    }

    /** Pixels held in a GL texture. */
    public interface TextureBuffer extends Buffer {
        enum Type {
            OES, RGB
        }
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }
}
