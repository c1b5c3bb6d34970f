// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** The engine's EGL entry under its obfuscated name: {@code b()} creates an {@link EglBase}. */
public final class e {
    private e() {
    }

    public static EglBase b() {
        return new EglBase();
    }
}
