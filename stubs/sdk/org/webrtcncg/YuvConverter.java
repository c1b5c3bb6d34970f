// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** Converts texture frames to I420; nothing is converted here. */
public class YuvConverter {
}
