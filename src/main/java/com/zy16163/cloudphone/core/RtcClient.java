/*
 * Runs one WebRTC peer session that receives a remote video and audio stream and can send
 * microphone audio and a camera track. createView must come first: it sets up the render surface,
 * the EGL context and the receive constraints. After that, either handleRemoteOffer (answer path)
 * or requestOffer (offer path) hands the work to one shared single-thread executor, which rebuilds
 * the factory and peer connection and runs every SDP step. Listener callbacks are posted to the
 * activity's UI thread through runOnUi. On the answer path, ICE candidates are added to the local
 * SDP text, which is passed to the DataListener once gathering completes. On the offer path, the
 * DispatchListener gets the offer plus a DataListener that takes the remote answer, and teardown
 * goes through releaseResources and destroyWebrtc, optionally on a separate thread.
 */
package com.zy16163.cloudphone.core;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.netease.android.cloudgame.rtc.render.RenderViewFactory;
import com.netease.android.cloudgame.rtc.utils.CGRenderType;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.webrtcncg.AudioSource;
import org.webrtcncg.AudioTrack;
import org.webrtcncg.CodecVideoDecoderFactory;
import org.webrtcncg.DefaultVideoDecoderFactory;
import org.webrtcncg.DefaultVideoEncoderFactory;
import org.webrtcncg.EglBase;
import org.webrtcncg.IceCandidate;
import org.webrtcncg.Logging;
import org.webrtcncg.MediaConstraints;
import org.webrtcncg.MediaStream;
import org.webrtcncg.PeerConnection;
import org.webrtcncg.PeerConnectionFactory;
import org.webrtcncg.RendererCommon;
import org.webrtcncg.SessionDescription;
import org.webrtcncg.SoftwareVideoDecoderFactory;
import org.webrtcncg.SurfaceViewRenderer;
import org.webrtcncg.VideoDecodeCallback;
import org.webrtcncg.VideoDecoderFactory;
import org.webrtcncg.VideoTrack;
import org.webrtcncg.audio.AudioDeviceModule;

public final class RtcClient implements DeviceListener {
    /**
     * Bound to each new peer connection in createPeerConnection, with the data-channel flag and
     * the shared executor; closed in releaseSession.
     */
    private final ConnectionHolder connectionHolder = new ConnectionHolder();
    /**
     * Static, so every instance shares this one thread; peer creation, SDP steps, stats and
     * teardown all queue here and never overlap.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Not final because initFactory replaces it with a DecoderHelper when decoderHelperEnabled is
     * set under the default render type.
     */
    private ProxyVideoSink remoteSink = ProxyVideoSink.create();
    /**
     * Relays camera frames to localView; createPeerConnection connects it only when both a camera
     * track and localView exist.
     */
    private final ProxyVideoSink localSink = ProxyVideoSink.create();
    
    private final PeerObserver peerObserver = new PeerObserver();
    private EglBase eglBase;
    private AudioSource audioSource;
    private CameraCapturer camera;
    private PeerConnection peerConnection;
    private PeerConnectionFactory factory;
    private RenderViewFactory.RenderView renderView;
    private SurfaceViewRenderer localView;
    private AudioTrack audioTrack;
    private List<AudioTrack> remoteAudioTracks;
    /**
     * Written on the executor thread in initFactory and read by the mute methods, which are not
     * confined to that thread.
     */
    private volatile AudioDeviceModule audioDeviceModule;

    /**
     * Local answer SDP: set in createAnswer, grown by onIceCandidate, finalized when gathering
     * completes, then sent by notifyAnswer.
     */
    private String sdp = "";
    private double volume = 1.0;
    private boolean sdpSwitchEnabled = false;
    private MediaConstraints constraints;
    private boolean isResume = false;
    private DataListener answerCallback;
    private InfoListener stateListener;
    /**
     * Set right after the description call is issued on a new connection; fetchStats and
     * stopPendingSession act only while it is true.
     */
    volatile private boolean remoteSetPending = false;
    volatile private boolean remoteOfferReceived = false;
    volatile private boolean isLiving = false;
    /**
     * Both mute flags start true, so initFactory builds the audio module muted until a caller
     * unmutes.
     */
    volatile private boolean speakerMuted = true;
    volatile private boolean microphoneMuted = true;
    volatile private boolean audioSupported = false;
    /**
     * When true, the SurfaceViewRenderer call f() runs on signaling CLOSED and on stream removal.
     */
    volatile private boolean releaseOnClose = true;
    /**
     * Together with isLiving, forces the effective speaker mute in updateSpeakerMute.
     */
    volatile private boolean isV1 = false;
    private Application application;
    private Activity activity;
    private VideoDecoderFactory decoderFactory;
    private String videoRatio;
    private AudioFocus audioFocus;
    private DecoderHelper decoderHelper = null;
    /**
     * Static and created lazily in destroyRtc on the first asynchronous teardown; one worker with
     * an unbounded queue, so teardowns run in submission order.
     */
    private static ExecutorService destroyExecutor;
    private VideoDecodeCallback decodeCallback;
    
    /**
     * Called from setDecodeCallback and from initFactory, so the callback reaches the decoder
     * factory whether it is set before or after the factory exists; other decoder factory types
     * never receive it.
     */
    private void bindDecodeCallback() {
        VideoDecoderFactory factory = decoderFactory;
        if (!(factory instanceof DefaultVideoDecoderFactory)) {
            return;
        }
        ((DefaultVideoDecoderFactory) factory).b(decodeCallback);
    }
    
    /**
     * Returns null until createView has created the render view.
     */
    public Point getRenderSize() {
        RenderViewFactory.RenderView renderView = this.renderView;
        if (renderView != null && renderView != null) {
            return renderView.getRenderSize();
        }
        return null;
    }

    /**
     * When useDefaultVideoView is set the built-in id is used; otherwise the app's own
     * "ncg_webrtc_video_view" id wins if it exists. getIdentifier returns 0 when the name is
     * absent, and any exception is logged; both cases fall back to the built-in id.
     */
    private int findVideoViewId(Activity activity) {
        if (RtcConfig2.getConfig().useDefaultVideoView) {
            return ViewIds3.videoView;
        }
        int viewId = ViewIds3.videoView;
        try {
            String pkg = activity.getPackageName();
            int pureId = activity.getResources().getIdentifier("ncg_webrtc_video_view", "id", pkg);
            if (pureId != 0) {
                return pureId;
            }
            return viewId;
        } catch (Exception e) {
            RtcConfig2.getConfig().log("RTCClient", e);
            return viewId;
        }
    }

    /**
     * Must run before any offer or answer: it stores the activity used by runOnUi, permission
     * checks and the camera. A render view is kept across repeat calls, but a fresh EGL base is
     * made each time. Without this call eglBase stays null, initFactory builds no factory and both
     * session paths get a null connection.
     */
    public View createView(Activity activity, ConstraintLayout layout) {
        application = activity.getApplication();
        audioFocus = new AudioFocus(activity.getApplication());
        this.activity = activity;
        if (renderView == null) {
            renderView = RenderViewFactory.createRenderView(layout, findVideoViewId(activity));
        }

        eglBase = org.webrtcncg.e.b();
        renderView.initSurface(eglBase);
        if (localView != null) {
            localView.g(eglBase.c(), null);
            localView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            localView.setEnableHardwareScaler(true);
            localView.setZOrderMediaOverlay(true);
        }
        // Shared by createAnswer and createOffer; both ask to receive audio and video.
        constraints = new MediaConstraints();
        constraints.a.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.a.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

        return (View) renderView;
    }

    /**
     * Order matters: stop() queues stopPeer before releaseSession is queued, and the sinks are
     * detached before the views are released so no frame reaches a released surface. Each release
     * sits in its own try so one failure does not skip the rest.
     */
    public void onDestroy() {
        RtcConfig2.getConfig().log("RTCClient", "onDestroy");
        microphoneMuted = true;
        stop();
        remoteSink.setSink(null);
        localSink.setSink(null);
        try {
            if (renderView != null) {
                renderView.release();
            }
        } catch (Throwable e) {
            Logging.e("RTCClient", "mRTCSurfaceView release", e);
        }

        try {
            if (localView != null) {
                localView.release();
            }
        } catch (Throwable e) {
            Logging.e("RTCClient", "mLocalSurfaceView release", e);
        }

        try {
            if (eglBase != null) {
                eglBase.release();
            }
        } catch (Throwable e) {
            Logging.e("RTCClient", "mEglBase release", e);
        }

        // Queued behind any peer work already on the executor; releaseSession also clears
        // activity, so later runOnUi posts are dropped.
        executor.execute(this::releaseSession);
        if (decoderHelper != null) {
            decoderHelper.release();
        }
    }

    public void resume() {
        // resume() sets isResume to true and pause() sets it to false; updateSpeakerMute reads it
        // that way.
        isResume = true;
        // Passing false overwrites any earlier mute request, but the speaker stays muted while
        // living in V1 mode.
        updateSpeakerMute(false);
    }

    /**
     * A value of true mutes the microphone and always succeeds. Unmuting needs an attached
     * activity with RECORD_AUDIO granted; otherwise it returns false and changes nothing. The flag
     * is kept even without an audio module, and initFactory applies it when the module is built.
     */
    @Override
    public boolean handleFlag(boolean value) {
        RtcConfig2.getConfig().log("RTCClient", "setMicrophoneMute" + value);
        if (!value) {
            Activity activity = this.activity;
            if (activity == null) return false;
            if (!RtcUtils.hasPermission(activity, "android.permission.RECORD_AUDIO")) {
                return false;
            }
        }
        microphoneMuted = value;
        if (audioDeviceModule != null) {
            // The two module calls receive opposite values of the same flag.
            audioDeviceModule.a(microphoneMuted);
            audioDeviceModule.d(!microphoneMuted);
        }
        return true;
    }

    public void pause() {
        isResume = false;
        updateSpeakerMute(true);
    }

    /**
     * The string is treated as a W:H ratio such as "16:9" and applied to the view's layout; it is
     * ignored when empty or before createView.
     */
    @Override
    public void setToken(String video) {
        if (renderView == null || TextUtils.isEmpty(video)) return;
        videoRatio = video;
        applyRatioLayout();
    }

    /**
     * Portrait sets 90 degrees, which rotateRatio reads back; the layout ratio is not reapplied
     * here, so call applyRatioLayout afterwards if needed.
     */
    public void setRenderPortrait(boolean z) {
        RtcConfig2.getConfig().log("RTCClient", "setRenderPortrait, portrait=" + z);
        RenderViewFactory.RenderView renderView = this.renderView;
        if (renderView != null) {
            renderView.setRenderRotateDegrees(z ? 90 : 0);
        }
    }

    /**
     * The requested value is stored first. The effective mute is requested OR paused OR (living
     * AND V1). Example: b=false, isResume=true, isLiving=true, isV1=true gives finalMute=true.
     * While living, the module is updated first and audio focus is only abandoned, never
     * requested; otherwise focus changes before the module. Without a module only the stored
     * request changes, and initFactory seeds the module from speakerMuted alone.
     */
    public void updateSpeakerMute(boolean b) {
        RtcConfig2.getConfig().log("RTCClient", "setSpeakerMute", b, "isResume", isResume, "isLiving", isLiving, "isV1", isV1);
        speakerMuted = b;
        if (audioDeviceModule == null) return;
        boolean finalMute = b || !isResume || (isLiving && isV1);
        RtcConfig2.getConfig().log("RTCClient", "do set mute: " + finalMute);
        if (isLiving) {
            audioDeviceModule.b(finalMute);
            if (finalMute) audioFocus.abandon();
        } else {
            if (finalMute) audioFocus.abandon(); else audioFocus.request();
            audioDeviceModule.b(finalMute);
        }
    }

    public void setDecodeCallback(VideoDecodeCallback videoDecodeCallback) {
        decodeCallback = videoDecodeCallback;
        bindDecodeCallback();
    }

    public void onOffer(String token, JSONObject initialConfig, DataListener videoListener) {
        RtcConfig2.getConfig().log("RTCClient", "offer" + token);
        // Microphone support is inferred from the offer text containing "sendrecv".
        handleRemoteOffer(token, initialConfig, token.contains("sendrecv"), videoListener);
    }

    /**
     * SDP processing and config run on the caller's thread; only the connection work goes to the
     * executor. setRemoteOffer gets the raw token, for the data-channel check, and the processed
     * SDP, for the description.
     */
    public void handleRemoteOffer(String token, JSONObject initialConfig, boolean supportMicrophone, DataListener videoListener) {
        String sdpStr = RtcConfig2.getSdpConfig().processRemoteSdp(token);
        RtcConfig2.getSdpConfig().applyConfig(initialConfig);
        RtcConfig2.getConfig().log("RTCClient", "remote offer sdp:\n" + sdpStr);
        RtcConfig2.getConfig().log("RTCClient", "supportMicrophone:" + supportMicrophone);
        audioSupported = supportMicrophone;
        // Reapplies the stored speaker request so the effective mute reflects current state before
        // the session is rebuilt.
        updateSpeakerMute(speakerMuted);
        answerCallback = videoListener;
        //线程切换
        executor.execute(() -> setRemoteOffer(token, sdpStr));
    }

    /**
     * audioSupported is forced true, so createPeerConnection always adds the audio track and tries
     * the camera on this path.
     */
    public void requestOffer(DispatchListener videoOfferSignal, JSONObject initialConfig) {
        RtcConfig2.getConfig().log("RTCClient", "start requesting local Offer");
        RtcConfig2.getSdpConfig().applyConfig(initialConfig);
        audioSupported = true;
        executor.execute(() -> createOffer(videoOfferSignal));
    }

    /**
     * Mutes the speaker, then queues stopPeer only if a connection is pending.
     */
    public void stop() {
        RtcConfig2.getConfig().log("RTCClient", "stop");
        updateSpeakerMute(true);
        stopPendingSession();
    }

    public boolean isAudioEnabled() {
        return audioSupported;
    }

    @Override
    public CameraCapturer getSession() {
        return camera;
    }

    public void setStateListener(InfoListener listener) {
        stateListener = listener;
    }

    /**
     * A null callback is ignored; fetchStats replies with null when there is no pending
     * connection.
     */
    @Override
    public void setCallback(ResultHandler callback) {
        if (callback == null) return;
        executor.execute(() -> fetchStats(callback));
    }

    public void enableSdpSwitch() {
        sdpSwitchEnabled = true;
    }

    public void setPortraitMode(boolean portrait) {
        setRenderPortrait(portrait);
    }

    /**
     * Only a ConstraintLayout parent gets the new ratio, through a cloned ConstraintSet keyed by
     * the view id; any other parent is only asked to lay out again. At 90 degrees, "16:9" is
     * applied as "9:16".
     */
    public void applyRatioLayout() {
        RenderViewFactory.RenderView view = renderView;
        if (view == null) return;
        View surface = (View) view;
        ViewParent parent = surface.getParent();
        //仅处理常用的情形！！！
        if (parent instanceof ConstraintLayout) {
            ConstraintLayout layout = (ConstraintLayout) surface.getParent();
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.setDimensionRatio(surface.getId(), rotateRatio(videoRatio));
            constraintSet.applyTo(layout);
            RtcConfig2.getConfig().log("RTCClient", "video ration:" + videoRatio + ", dimension:" + rotateRatio(videoRatio));
        }
        parent.requestLayout();
    }

    /**
     * Runs on the executor. The previous session is handed to destroyRtc with full close, so it
     * may be destroyed asynchronously, and a new factory is built. remoteSetPending stays false
     * while rebuilding so stats and stop ignore the half-built connection. The success callback
     * does not create the answer itself; it queues createAnswer back onto the executor.
     */
    private void setRemoteOffer(String token, String sdp) {
        releaseResources(true);
        initFactory();
        remoteSetPending = false;
        peerConnection = createPeerConnection(token);
        if (peerConnection == null) {
            return;
        }
        peerConnection.k(new SdpObserver("setRemote") {
            @Override
            public void onSetSuccess() {
                super.onSetSuccess();
                startAnswer();
            }
        }, new SessionDescription(SessionDescription.Type.OFFER, sdp));
        remoteSetPending = true;
    }

    /**
     * Moves answer creation off the observer's callback thread onto the shared executor.
     */
    private void startAnswer() {
        executor.execute(this::createAnswer);
    }

    /**
     * The null check covers a release that ran between queueing and execution. The processed SDP
     * is stored in sdp, where candidates are later inserted, and applying it locally is queued
     * again with a second null check. A creation failure reaches the listener as INITFAILED on the
     * UI thread.
     */
    private void createAnswer() {
        if (peerConnection == null) {
            Logging.d("RTCClient", "mPeerConnection is null,skipping it");
            return;
        }
        peerConnection.c(new SdpObserver("createAnswer") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                String handleSdp = RtcConfig2.getSdpConfig().processLocalSdp(sessionDescription.b);
                RtcClient.this.sdp = handleSdp;
                final SessionDescription localSdp = new SessionDescription(sessionDescription.a, handleSdp);
                executor.execute(() -> {
                    if (peerConnection != null) {
                        peerConnection.j(new SdpObserver("setLocal"), localSdp);
                    }
                });
            }

            @Override
            public void onCreateFailure(String error) {
                super.onCreateFailure(error);
                runOnUi(() -> {
                    if (stateListener != null)
                        stateListener.onError("IceConnectionState", "INITFAILED", error);
                });
            }
        }, constraints);
    }

    /**
     * Runs on the executor and mirrors setRemoteOffer. A null connection replies at once with an
     * empty offer, and the flag is set only after the offer call is issued.
     */
    private void createOffer(final DispatchListener videoSignalCallback) {
        releaseResources(true);
        initFactory();
        remoteSetPending = false;
        final PeerConnection connection = createPeerConnection(null);
        if (connection == null) {
            // Without a factory (no view yet, so no EGL context) the caller still gets its empty offer.
            videoSignalCallback.onOffer("", null);
            return;
        }
        peerConnection = connection;
        RtcConfig2.getConfig().log("RTCClient", "peerConnection createOffering");
        connection.f(createOfferObserver(videoSignalCallback), constraints);
        remoteSetPending = true;
    }

    /**
     * Handed to the DispatchListener with a successful offer; the answer text is wrapped as an
     * ANSWER description on the executor. Set failures are reported as INITFAILED.
     */
    private DataListener createAnswerCallback() {
        return new DataListener() {
            @Override
            public void onData(String data) {
                executor.execute(() -> handleAnswer(data));
            }

            private void handleAnswer(String answer) {
                RtcConfig2.getConfig().log("RTCClient", "get answer " + answer + peerConnection);
                if (peerConnection == null) return;
                peerConnection.k(new SdpObserver("setRemoteDescription") {
                    @Override
                    public void onSetFailure(final String error) {
                        super.onSetFailure(error);
                        runOnUi(() -> {
                            if (stateListener != null) {
                                stateListener.onError("IceConnectionState", "INITFAILED", error);
                            }
                        });
                    }
                }, new SessionDescription(SessionDescription.Type.ANSWER, answer));
            }
        };
    }

    /**
     * Callbacks may arrive on WebRTC threads, so listener calls are posted with runOnUi; the
     * candidate and gathering handlers instead change sdp directly on the calling thread.
     */
    private class PeerObserver extends PeerObserverBase {
        @Override
        public void onSignalingChange(final PeerConnection.SignalingState signalingState) {
            RtcConfig2.getConfig().log("RTCClient", "onSignalingChange：" + signalingState);
            runOnUi(() -> {
                // These flags change inside the UI runnable, so they are skipped when the activity
                // is gone or finishing.
                if (signalingState == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
                    remoteOfferReceived = true;
                } else if (signalingState == PeerConnection.SignalingState.CLOSED) {
                    remoteOfferReceived = false;
                    if (renderView instanceof SurfaceViewRenderer && releaseOnClose) {
                        ((SurfaceViewRenderer) renderView).f();
                    }
                }
                if (stateListener == null) return;
                switch (signalingState) {
                    case STABLE:
                        stateListener.onState("SignalingState", "STABLE");
                        break;
                    case HAVE_LOCAL_OFFER:
                        stateListener.onState("SignalingState", "HAVE_LOCAL_OFFER");
                        break;
                    case HAVE_LOCAL_PRANSWER:
                        stateListener.onState("SignalingState", "HAVE_LOCAL_PRANSWER");
                        break;
                    case HAVE_REMOTE_OFFER:
                        stateListener.onState("SignalingState", "HAVE_REMOTE_OFFER");
                        break;
                    case HAVE_REMOTE_PRANSWER:
                        stateListener.onState("SignalingState", "HAVE_REMOTE_PRANSWER");
                        break;
                    case CLOSED:
                        stateListener.onState("SignalingState", "CLOSED");
                        break;
                }
            });
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState iceConnectionState) {
            RtcConfig2.getConfig().log("RTCClient", "onIceConnectionChange：" + iceConnectionState);
            runOnUi(() -> {
                if (stateListener == null) return;
                switch (iceConnectionState) {
                    case NEW:
                        stateListener.onState("IceConnectionState", "NEW");
                        break;
                    case CHECKING:
                        stateListener.onState("IceConnectionState", "CHECKING");
                        break;
                    case CONNECTED:
                        stateListener.onState("IceConnectionState", "CONNECTED");
                        break;
                    case COMPLETED:
                        stateListener.onState("IceConnectionState", "COMPLETED");
                        break;
                    case FAILED:
                        stateListener.onState("IceConnectionState", "FAILED");
                        break;
                    case DISCONNECTED:
                        stateListener.onState("IceConnectionState", "DISCONNECTED");
                        break;
                    case CLOSED:
                        stateListener.onState("IceConnectionState", "CLOSED");
                        break;
                }
            });
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            RtcConfig2.getConfig().log("RTCClient", "onIceGatheringChange：" + iceGatheringState.name());
            // Only COMPLETE matters: sdp is finalized with the switch flag, then the answer is
            // sent on the UI thread.
            if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
                sdp = RtcUtils.finalizeSdp(sdp, sdpSwitchEnabled);
                runOnUi(RtcClient.this::notifyAnswer);
            }
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            // String.replace changes every occurrence, so the line goes in front of each
            // a=ice-ufrag; while sdp is still empty, as on the offer path, nothing changes.
            RtcConfig2.getConfig().log("RTCClient", "onIceCandidate:" + iceCandidate.c);
            // insert the candidate line into the SDP ahead of the ice-ufrag line
            sdp = sdp.replace("a=ice-ufrag", "a=" + iceCandidate.c + "\na=ice-ufrag");
        }

        /**
         * Remote audio tracks are kept for applyVolume even when the stream has no video. Only the
         * first video track is routed into remoteSink, and the sink reaches the screen only if the
         * render view is a SurfaceViewRenderer.
         */
        @Override
        public void onAddStream(final MediaStream mediaStream) {
            RtcConfig2.getConfig().log("RTCClient", "onAddStream" + mediaStream.b, remoteSink);
            remoteAudioTracks = mediaStream.a;
            applyVolume();
            if (mediaStream.b.isEmpty()) return;
            VideoTrack videoTrack = mediaStream.b.get(0);
            videoTrack.f(remoteSink); //setup video with sink
            if (renderView instanceof SurfaceViewRenderer) {
                remoteSink.setSink((SurfaceViewRenderer) renderView);
            }
        }

        /**
         * Streams without video are ignored; otherwise the renderer call runs first when
         * releaseOnClose is set, then remoteSink is passed to the first video track.
         */
        @Override
        public void onRemoveStream(final MediaStream mediaStream) {
            RtcConfig2.getConfig().log("RTCClient", "onRemoveStream" + mediaStream.b, remoteSink);
            if (mediaStream.b.isEmpty()) return;
            if (renderView instanceof SurfaceViewRenderer && releaseOnClose) {
                ((SurfaceViewRenderer) renderView).f();
            }
            mediaStream.b.get(0).h(remoteSink);
        }
    }

    /**
     * Drops the runnable when there is no activity or it is finishing, which includes any time
     * after releaseSession.
     */
    private void runOnUi(Runnable runnable) { Activity activity = this.activity; if (activity != null && !activity.isFinishing()) activity.runOnUiThread(runnable); }
    /**
     * Sends the finalized local SDP to the DataListener stored by handleRemoteOffer; nothing is
     * sent when none is stored.
     */
    private void notifyAnswer() { Logging.d("RTCClient", "answer:" + sdp); if (answerCallback != null) answerCallback.onData(sdp); }
    /**
     * Swaps the two parts only at 90 degrees and only when there is exactly one colon: "16:9"
     * becomes "9:16", while "1.78" or "4:3:1" pass through unchanged.
     */
    private String rotateRatio(String videoRatio) { if (TextUtils.isEmpty(videoRatio)) return videoRatio; RenderViewFactory.RenderView renderView = this.renderView; if (renderView != null && renderView.getRenderRotateDegrees() == 90) { String[] split = videoRatio.split(":"); if (split.length == 2) videoRatio = split[1] + ":" + split[0]; } return videoRatio; }
    /**
     * Does nothing until onAddStream has stored remote tracks; each track gets the same volume.
     */
    private void applyVolume() { if (remoteAudioTracks == null) return; RtcConfig2.getConfig().log("RTCClient", "update volume " + volume); for (AudioTrack audioTrack : remoteAudioTracks) { audioTrack.g(volume); } }
    /**
     * Runs on the executor, so the check and the stats request never race a rebuild; without a
     * pending connection the callback gets null.
     */
    private void fetchStats(ResultHandler callback) { if (peerConnection != null && remoteSetPending) { peerConnection.h(new StatsObserver(callback), null); } else { callback.onResult(null); } }
    /**
     * Global initialization runs on every call, but without eglBase it returns before a factory is
     * built, so factory stays null. Under the default render type, softwareDecoder wins over
     * decoderHelperEnabled, which also replaces remoteSink; otherwise the hardware default is
     * used, and other render types use the codec factory. The audio module is seeded from the
     * stored mute flags before the factory is built.
     */
    private void initFactory() { PeerConnectionFactory.InitializationOptions.Builder optionsBuilder = PeerConnectionFactory.InitializationOptions.a(application).c(RtcConfig2.getSdpConfig().getFieldTrials()).b(true).d(RtcConfig2.getConfig().getLoggable(), RtcConfig2.getConfig().getSeverity()); if (RtcConfig2.getConfig().nativeLibraryLoader != null) optionsBuilder.e(RtcConfig2.getConfig().nativeLibraryLoader); PeerConnectionFactory.o(optionsBuilder.a()); if (eglBase == null) return; DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglBase.c(), true, false); if (RtcConfig2.getConfig().renderType == CGRenderType.DEFAULT_RENDER) { if (RtcConfig2.getConfig().softwareDecoder) { decoderFactory = new SoftwareVideoDecoderFactory(); } else if (RtcConfig2.getConfig().decoderHelperEnabled) { remoteSink = decoderHelper = new DecoderHelper(ProxyVideoSink.create()); DefaultVideoDecoderFactory defaultDecoderFactory = new DefaultVideoDecoderFactory(eglBase.c()); decoderFactory = defaultDecoderFactory; defaultDecoderFactory.a(decoderHelper); } else { decoderFactory = new DefaultVideoDecoderFactory(eglBase.c()); } } else { decoderFactory = new CodecVideoDecoderFactory(eglBase.c()); } bindDecodeCallback(); PeerConnectionFactory.Options options = new PeerConnectionFactory.Options(); options.b = RtcConfig2.getSdpConfig().disableEncryption; if (RtcConfig2.getConfig().ignoreLoopback) options.a = 16; audioDeviceModule = RtcUtils.createAudioDeviceModule(application); audioDeviceModule.d(!microphoneMuted); audioDeviceModule.b(speakerMuted); audioDeviceModule.a(microphoneMuted); factory = PeerConnectionFactory.c().c(options).b(audioDeviceModule).e(encoderFactory).d(decoderFactory).a(); if (audioDeviceModule != null) audioDeviceModule.release(); }
    /**
     * Also assigns peerConnection itself. The data channel is turned off when the remote offer
     * lacks "datachannel"; a null token (offer path) keeps the configured value. Bitrates, the
     * audio track and the camera are added only when audioSupported. A camera failure is logged
     * and the connection is still returned, with audio only.
     */
    private PeerConnection createPeerConnection(String token) { if (factory == null) return null; peerConnection = factory.i(RtcUtils.createRtcConfig(false, RtcConfig2.getConfig().iceServers), peerObserver); if (peerConnection == null) return null; boolean supportDataChannel = RtcConfig2.getConfig().dataChannelEnabled; if (token != null && supportDataChannel && !token.contains("datachannel")) { Logging.d("RTCClient", "media server not support data channel"); supportDataChannel = false; } connectionHolder.attach(supportDataChannel, null, peerConnection, executor); if (audioSupported) { peerConnection.i(RtcConfig2.getConfig().minBitrate, RtcConfig2.getConfig().startBitrate, RtcConfig2.getConfig().maxBitrate); List<String> streamLabels = Collections.singletonList("ARDAMS"); audioSource = factory.f(RtcUtils.createAudioConstraints()); audioTrack = factory.g("ARDAMSa0", audioSource); audioTrack.e(true); peerConnection.a(audioTrack, streamLabels); if (activity != null && eglBase != null) { try { camera = new CameraCapturer(activity, eglBase, factory); VideoTrack videoTrack = camera.createVideoTrack(); if (videoTrack != null && localView != null) { localSink.setSink(localView); videoTrack.f(localSink); } peerConnection.a(videoTrack, Collections.singletonList("ARDAMS")); } catch (Exception e) { RtcConfig2.getConfig().log("RTCClient", "CameraDevice addTrack", e); } } } return peerConnection; }
    /**
     * Runs on the executor from onDestroy. The false flag keeps destroyRtc on this thread;
     * clearing activity stops later UI posts.
     */
    private void releaseSession() { connectionHolder.close(); releaseResources(false); activity = null; }
    /**
     * Fields are copied into one bundle and then cleared, so the old objects can be destroyed
     * elsewhere while a new session is built.
     */
    private void releaseResources(boolean isFullClose) { destroyRtc(new RtcResources(camera, audioTrack, audioSource, peerConnection, factory), isFullClose); camera = null; audioTrack = null; audioSource = null; peerConnection = null; factory = null; }
    private void stopPeer() { if (peerConnection != null) peerConnection.b(); }
    /**
     * The flag is cleared before queueing, so repeated stop calls queue stopPeer only once per
     * connection.
     */
    private void stopPendingSession() { if (!remoteSetPending) return; remoteSetPending = false; executor.execute(this::stopPeer); }
    /**
     * On success, the processed SDP is applied locally on the executor, but the dispatcher
     * receives the unprocessed text from the created description. Each failure path reports
     * INITFAILED where a listener exists and replies with an empty offer and a null answer
     * listener through runOnUi, so that reply is lost if the activity is finishing.
     */
    private SdpObserver createOfferObserver(final DispatchListener dispatch) { return new SdpObserver("createOffer") { @Override public void onCreateSuccess(SessionDescription desc) { super.onCreateSuccess(desc); String sdpStr = desc.b; executor.execute(() -> handleCreateSuccess(desc, dispatch, sdpStr)); } @Override public void onCreateFailure(String error) { super.onCreateFailure(error); runOnUi(() -> handleCreateFailure(error, dispatch)); Logging.d("RTCClient", "onCreateFailure" + error); } private void handleCreateSuccess(SessionDescription desc, DispatchListener dispatch, String sdpStr) { RtcConfig2.getConfig().log("RTCClient", "onCreateSuccess, setLocalDescription ing"); String handleSdp = RtcConfig2.getSdpConfig().processLocalSdp(desc.b); SessionDescription local = new SessionDescription(desc.a, handleSdp); if (peerConnection == null) { Logging.d("RTCClient", "error!! mPeerConnection is null when createOfferSdpObserverAdapter onCreateSuccess"); runOnUi(() -> completeWithEmpty(dispatch)); return; } peerConnection.j(new SdpObserver("setLocalDescription") { @Override public void onSetSuccess() { super.onSetSuccess(); RtcConfig2.getConfig().log("RTCClient", "onCreateSuccess, setLocalDescriptionDone,offer:\n" + sdpStr); runOnUi(() -> notifyOffer(dispatch, sdpStr)); } @Override public void onSetFailure(final String error) { super.onSetFailure(error); runOnUi(() -> reportLocalFailure(error, dispatch)); } private void reportLocalFailure(String error, DispatchListener dispatch) { if (stateListener != null) stateListener.onError("IceConnectionState", "INITFAILED", error); completeWithEmpty(dispatch); } private void notifyOffer(DispatchListener dispatch, String offerSdp) { dispatch.onOffer(offerSdp, createAnswerCallback()); } }, local); } private void handleCreateFailure(String error, DispatchListener dispatch) { if (stateListener != null) stateListener.onError("IceConnectionState", "INITFAILED", error); completeWithEmpty(dispatch); } private void completeWithEmpty(DispatchListener dispatch) { dispatch.onOffer("", null); } }; }
    /**
     * The teardown runs asynchronously only for a full close with asyncDestroy enabled;
     * onDestroy's release always runs on the calling thread.
     */
    private void destroyRtc(RtcResources res, boolean isFullClose) { boolean useAsync = isFullClose && RtcConfig2.getConfig().asyncDestroy; if (useAsync) { RtcConfig2.getConfig().log("RTCClient", "destroy rtc async"); if (destroyExecutor == null) destroyExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue()); destroyExecutor.execute(() -> destroyAsync(res)); } else { destroyWebrtc(res); } }
    private void destroyAsync(RtcResources res) { destroyWebrtc(res); }
    /**
     * The camera is stopped in its own try so its failure does not skip the rest; then track,
     * source, connection and factory are released in that order, and any later failure is logged.
     */
    private void destroyWebrtc(RtcResources res) { try { try { if (res.camera != null) { res.camera.stopCapture(); res.camera.dispose(); } } catch (Throwable e) { Logging.e("RTCClient", "mCamera.destroy", e); } if (res.audioTrack != null) res.audioTrack.c(); if (res.audioSource != null) res.audioSource.c(); if (res.peerConnection != null) res.peerConnection.g(); if (res.factory != null) res.factory.n(); } catch (Throwable e) { Logging.e("RTCClient", "destroyWebrtc fail", e); } Logging.b("RTCClient", "destroyWebrtc done"); }

}
