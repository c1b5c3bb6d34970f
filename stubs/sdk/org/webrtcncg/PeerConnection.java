// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A peer connection that runs the offer/answer exchange and reports its states as the engine
 * does, without a network: the answer is derived from the remote offer, the only candidate is
 * the loopback host, and once the answer is set the connection counts as connected. The remote
 * stream then "receives" ten frames a second of the size the offer announces
 * ({@code a=framesize:<pt> <w>-<h>}, else 1280x720); nothing is decoded or rendered.
 */
public class PeerConnection {
    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    /** A STUN/TURN server. */
    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }
    }

    /** The connection's configuration: its ICE servers. */
    public static class RTCConfiguration {
        public final List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** Connection events. */
    public interface Observer {
        void onSignalingChange(SignalingState state);

        void onIceConnectionChange(IceConnectionState state);

        void onIceGatheringChange(IceGatheringState state);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    private static final Pattern FRAME_SIZE = Pattern.compile("a=framesize:\\d+ (\\d+)-(\\d+)");
    private static final String HOST_CANDIDATE = "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host";

    private final Observer observer;
    private SessionDescription remote;
    private SessionDescription local;
    private MediaStream stream;
    private ScheduledExecutorService media;
    private volatile int framesReceived;
    private volatile long connectedAt;
    private int width = 1280;
    private int height = 720;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /** setRemoteDescription. */
    public void k(SdpObserver sdpObserver, SessionDescription description) {
        if (closed) {
            sdpObserver.onSetFailure("closed");
            return;
        }
        if (description.a == SessionDescription.Type.ANSWER
                && (local == null || local.a != SessionDescription.Type.OFFER)) {
            sdpObserver.onSetFailure("no local offer to answer");
            return;
        }
        remote = description;
        Matcher size = FRAME_SIZE.matcher(description.b);
        if (size.find()) {
            width = Integer.parseInt(size.group(1));
            height = Integer.parseInt(size.group(2));
        }
        if (description.a == SessionDescription.Type.OFFER) {
            observer.onSignalingChange(SignalingState.HAVE_REMOTE_OFFER);
            sdpObserver.onSetSuccess();
        } else {
            observer.onSignalingChange(SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            // Reports CHECKING then CONNECTED at once, with no remote candidate or connectivity
            // check; WebRTC connects only once ICE succeeds.
            connect();
        }
    }

    /** setLocalDescription. */
    public void j(SdpObserver sdpObserver, SessionDescription description) {
        if (closed) {
            sdpObserver.onSetFailure("closed");
            return;
        }
        // Stored without checking the signaling state, and every callback below runs on the
        // caller's thread before j returns; WebRTC validates the description and reports
        // asynchronously from its signaling thread.
        local = description;
        sdpObserver.onSetSuccess();
        boolean answer = description.a == SessionDescription.Type.ANSWER;
        observer.onSignalingChange(answer ? SignalingState.STABLE : SignalingState.HAVE_LOCAL_OFFER);
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(new IceCandidate("0", 0, HOST_CANDIDATE));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        if (answer) connect();
    }

    /** createAnswer: answers the remote offer, media line by media line. */
    public void c(SdpObserver sdpObserver, MediaConstraints constraints) {
        // Constraints are ignored by both c and f here, unlike WebRTC.
        if (closed || remote == null || remote.a != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, answer(remote.b)));
    }

    /** createOffer: asks for one audio and one video stream. */
    public void f(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("closed");
            return;
        }
        // The offer is fixed, two recvonly sections whatever tracks were added, since a() drops
        // them; WebRTC builds it from the added tracks and includes an ICE password and DTLS
        // fingerprint.
        String offer = "v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=setup:actpass\r\na=ice-ufrag:loc0\r\na=recvonly\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=setup:actpass\r\na=ice-ufrag:loc0\r\na=recvonly\r\n";
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, offer));
    }

    /** getStats: one inbound video report and the candidate pair. */
    public boolean h(StatsObserver statsObserver, MediaStreamTrack track) {
        double now = System.currentTimeMillis();
        // Runs synchronously and ignores the track; the figures are made up (1200 bytes and one
        // packet per frame, rate capped at 10, rtt 1) rather than measured as in WebRTC.
        long seconds = connectedAt == 0 ? 0 : Math.max(1, (System.currentTimeMillis() - connectedAt) / 1000);
        int frames = framesReceived;
        int fps = seconds == 0 ? 0 : (int) Math.min(10, frames / seconds);
        boolean receiving = stream != null && frames > 0;
        StatsReport video = new StatsReport("ssrc_1_recv", "ssrc", now, new StatsReport.Value[]{
                new StatsReport.Value("mediaType", "video"),
                new StatsReport.Value("googCodecName", receiving ? "H264" : ""),
                new StatsReport.Value("codecImplementationName", receiving ? "stand-in" : ""),
                new StatsReport.Value("googFrameWidthReceived", String.valueOf(receiving ? width : 0)),
                new StatsReport.Value("googFrameHeightReceived", String.valueOf(receiving ? height : 0)),
                new StatsReport.Value("googFrameRateReceived", String.valueOf(fps)),
                new StatsReport.Value("googFrameRateDecoded", String.valueOf(fps)),
                new StatsReport.Value("googFrameRateOutput", String.valueOf(fps)),
                new StatsReport.Value("framesDecoded", String.valueOf(frames)),
                new StatsReport.Value("bytesReceived", String.valueOf(frames * 1200L)),
                new StatsReport.Value("packetsReceived", String.valueOf(frames)),
                new StatsReport.Value("packetsLost", "0"),
                new StatsReport.Value("googNacksSent", "0"),
                new StatsReport.Value("googCurrentDelayMs", "0"),
                new StatsReport.Value("googDecodeMs", "0"),
                new StatsReport.Value("googJitterBufferMs", "0"),
        });
        StatsReport pair = new StatsReport("Conn-0", "googCandidatePair", now, new StatsReport.Value[]{
                new StatsReport.Value("googActiveConnection", String.valueOf(stream != null)),
                new StatsReport.Value("googRtt", "1"),
        });
        statsObserver.onComplete(new StatsReport[]{video, pair});
        return true;
    }

    /** setBitrate. */
    public boolean i(Integer min, Integer current, Integer max) {
        // The bitrates are ignored; only the closed flag decides the result.
        return !closed;
    }

    /** addTrack. */
    public void a(MediaStreamTrack track, List<String> streamIds) {
    }

    /** close. */
    public synchronized void b() {
        if (closed) return;
        closed = true;
        if (media != null) media.shutdownNow();
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
        observer.onSignalingChange(SignalingState.CLOSED);
    }

    /** dispose. */
    public void g() {
        // Only closes; WebRTC's dispose also frees the native connection with its senders,
        // receivers and streams.
        b();
    }

    private synchronized void connect() {
        if (closed || stream != null) return;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        connectedAt = System.currentTimeMillis();
        stream = new MediaStream();
        stream.a.add(new AudioTrack());
        VideoTrack video = new VideoTrack();
        stream.b.add(video);
        observer.onAddStream(stream);
        media = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "rtc-media");
            t.setDaemon(true);
            return t;
        });
        media.scheduleAtFixedRate(() -> {
            framesReceived++;
            video.deliver(new VideoFrame(new TextureBufferImpl(width, height, VideoFrame.TextureBuffer.Type.OES,
                    0, null, null, null, null), 0, System.nanoTime()));
        }, 100, 100, TimeUnit.MILLISECONDS);
    }

    /** The answer to an offer: the same media sections, this side active, directions mirrored. */
    private static String answer(String offer) {
        // Keeps only the listed lines, so the answer has no ice-pwd, fingerprint or candidates,
        // unlike a WebRTC answer.
        StringBuilder sb = new StringBuilder("v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        List<String> kept = new ArrayList<>();
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=") || line.startsWith("c=") || line.startsWith("a=mid:")
                    || line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-mux")) {
                kept.add(line);
            } else if (line.startsWith("a=setup:")) {
                kept.add("a=setup:active");
            } else if (line.startsWith("a=ice-ufrag:")) {
                kept.add("a=ice-ufrag:" + Long.toHexString(System.nanoTime()).toLowerCase(Locale.ROOT));
            } else if (line.equals("a=sendonly")) {
                kept.add("a=recvonly");
            } else if (line.equals("a=recvonly")) {
                kept.add("a=sendonly");
            } else if (line.equals("a=sendrecv")) {
                kept.add("a=sendrecv");
            }
        }
        for (String line : kept) sb.append(line).append("\r\n");
        return sb.toString();
    }
}
