// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** Loads the engine's native library. */
public interface NativeLibraryLoader {
    boolean load(String name);
}
