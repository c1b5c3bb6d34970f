// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** An EGL context holder; there is no GL here, so it holds nothing but its context handle. */
public class EglBase {
    /** The shared context handed to renderers and codecs. */
    public interface Context {
    }

    private final Context context = new Context() {
    };
    private boolean released;

    /** The context (getEglBaseContext). */
    public Context c() {
        return context;
    }

    /**
     * Only sets a flag; WebRTC's release frees the EGL context.
     */
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
