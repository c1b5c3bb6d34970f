// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

import android.graphics.Matrix;
import android.os.Handler;

/** A texture frame buffer; it holds only its size and runs its release callback once. */
public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private Runnable releaseCallback;

    public TextureBufferImpl(int width, int height, VideoFrame.TextureBuffer.Type type, int id, Matrix transformMatrix,
            Handler toI420Handler, YuvConverter yuvConverter, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.releaseCallback = releaseCallback;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public VideoFrame.Buffer toI420() {
        // Converts no pixels, unlike WebRTC.
        return new TextureBufferImpl(width, height, VideoFrame.TextureBuffer.Type.RGB, 0, null, null, null, null);
    }

    @Override
    public void release() {
        // No reference count, unlike WebRTC: the first release runs the callback.
        Runnable callback = releaseCallback;
        releaseCallback = null;
        if (callback != null) callback.run();
    }
}
