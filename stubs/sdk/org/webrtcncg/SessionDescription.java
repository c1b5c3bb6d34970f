// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** An SDP offer or answer. */
public class SessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER
    }

    /** The type (type). */
    public final Type a;
    /** The SDP text (description). */
    public final String b;

    public SessionDescription(Type type, String description) {
        this.a = type;
        this.b = description;
    }
}
