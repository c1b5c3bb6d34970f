/*
 * Drives one cloud-game streaming session over a WebSocket signalling channel and an RtcClient
 * media session. startSession stores the launch parameters, asks the resolution handler for a size
 * and then opens the socket. onOpen sends the auth message, and a successful reply starts the
 * stats timer, reports device info and sends the remote index. Offers arriving on the socket are
 * answered through the RtcClient, and other server messages are re-posted to the global EventBus
 * on the main thread. ICE state changes, pauses and the release of the game all act on the same
 * socket, session and timer, and destroy() tears all of them down.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.DeviceInfo2;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavino.android.enhance.network.SimpleHttp;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.handler.IPcInputHandler;
import com.quavino.gaming.api.handler.IShadowClientHandler;
import com.quavino.gaming.core.input.pc.LocalMouseDisableType;
import com.quavino.gaming.core.input.pc.PcGlobalStatic;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.Analytics;
import com.zy16163.cloudphone.core.DeviceListener;
import com.zy16163.cloudphone.core.DialogEvent;
import com.zy16163.cloudphone.core.EnhanceContext;
import com.zy16163.cloudphone.core.HttpPutRequest;
import com.zy16163.cloudphone.core.AbstractDeleteRequest;
import com.zy16163.cloudphone.core.HttpRequest;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.SuccessCallback;
import com.zy16163.cloudphone.core.ResponseListener;
import com.zy16163.cloudphone.core.RtcClient;
import com.zy16163.cloudphone.core.StyleResIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the runtime contract and listens to RtcClient state through InfoListener and to
 * socket events through ConnectionListener. Most work that touches the bus or the timer is posted
 * to the main-thread handler.
 */
public final class GameStreamController implements GameRuntime, DeviceListener.InfoListener, WebSocketClient.ConnectionListener {

    /**
     * Posted on the bus each time onDeviceStateChanged sends a new mouse mode; value mirrors
     * lastMouseState.
     */
    public static final class BooleanStateEvent {
        public final Boolean value;
        private BooleanStateEvent(Boolean value) {
            this.value = value;
        }
    }
    /**
     * Created lazily by startSession and set to null by destroy(), so callers check it for null;
     * startConnection relies on startSession having created it.
     */
    WebSocketClient socket;
    private GameLaunchParams gameInfo;
    /**
     * Collects stats for the current session; it is started once the stream is up and stopped on
     * reset, disconnect, reconnecting and destroy.
     */
    private final GamingStatsReporter timer = new GamingStatsReporter();
    private final InputDeviceMonitor device = new InputDeviceMonitor();
    /**
     * Main-looper handler: bus posts and the delayed release and timeout tasks run here, and
     * destroy() clears every pending one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RtcClient session;
    private final ResolutionHandler strategy = new ResolutionHandler.PcResolutionHandler();
    /**
     * Default frame rate, replaced in onOpen by the launch parameters' PC fps before the auth
     * message is built.
     */
    private int fps = 30;
    private final DecodeDegradeHandler rtcHandler = new DecodeDegradeHandler(this);
    /**
     * Last mouse mode sent as command 131. Null means unknown, so the next onDeviceStateChanged
     * always sends; onIdle resets it to null.
     */
    private Boolean lastMouseState = null;
    /**
     * Whether onDeviceStateChanged has sent the remote index since the last onIdle.
     */
    private boolean inputSent = false;
    /**
     * Runs stopStream; scheduleTimeout schedules it and resumeStream cancels it.
     */
    private final Runnable retryTask;
    // Tears the stream down after an ICE failure or a lasting disconnect
    private final Runnable releaseTask;

    /**
     * Both tasks are stored once so that the same instance can later be passed to removeCallbacks.
     */
    GameStreamController() {
        retryTask = this::stopStream;
        releaseTask = this::onDisconnected;
    }

    /**
     * Called from the resolution callback. It writes the chosen size into the launch parameters
     * before starting the socket, so the parameters carry the size when the connection begins.
     */
    private void startConnection(int i, int i2) {
        GameLaunchParams gameLaunchParams = this.gameInfo;
        gameLaunchParams.width = i;
        gameLaunchParams.height = i2;
        this.socket.start(gameLaunchParams.socketUrl, gameLaunchParams.encrypt, this);
    }

    private void onDecodeReport(int i, int i2, String str, String str2) {
        this.rtcHandler.onDecodeSuccess(i, i2, str, str2);
    }

    private void sendCommand(InputCommand command) {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.send(command);
        }
    }

    /**
     * Stores readyInfo as the current game. It then sends a DELETE on the user's games-playing
     * entry when isPlayingMyGame is true, or a request to release_control otherwise. On success
     * callback runs; onReleaseError handles failure.
     */
    private void releaseGame(final GameLaunchParams readyInfo, final Runnable callback) {
        this.gameInfo = readyInfo;
        SuccessCallback<SimpleHttp.Response> onSuccessListener = response -> onReleaseSuccess(callback, response);
        ResponseListener onErrorListener = (code, message, extra) -> onReleaseError(callback, readyInfo, code, message, extra);
        (readyInfo.isPlayingMyGame()
                ? new AbstractDeleteRequest<SimpleHttp.Response>(NApi.getIns().getConfig().getApi()  + "/api/v2/users/@me/games-playing/" + this.gameInfo.gameCode) {
            {
                successCallback = onSuccessListener;
                failCallback = onErrorListener;
            }
        }
                : new HttpRequest<SimpleHttp.Response>(NApi.getIns().getConfig().getApi()  + "/api/v2/live-room/@me/op/release_control") {
            {
                successCallback = onSuccessListener;
                failCallback = onErrorListener;
            }
        }).send();
    }

    /**
     * Sends a PUT to the games-playing entry for gameCode. The body is a device_info object built
     * from DeviceInfo2's map, plus the user agent (used as both appVersion and userAgent) and a
     * codecs list. Example: a codec entry of "h264,hevc" gives codecs ["hevc","h264"], with hevc
     * always first, and a missing entry gives an empty list. On a JSONException the body built so
     * far is still sent. Both result callbacks do nothing.
     */
    private void reportDeviceInfo(String str) {
        Map<String, String> r = DeviceInfo2.getInfoMap();
        JSONObject jSONObject = new JSONObject(r);
        JSONObject jSONObject2 = new JSONObject();
        try {
            String u = DeviceInfo2.buildUserAgent();
            jSONObject.put("appVersion", u);
            jSONObject.put("userAgent", u);
            JSONArray jSONArray = new JSONArray();
            String str2 = r.get("codec");
            if (str2 != null && str2.contains("hevc")) {
                jSONArray.put("hevc");
            }
            if (str2 != null && str2.contains("h264")) {
                jSONArray.put("h264");
            }
            jSONObject.put("codecs", jSONArray);
            jSONObject2.put("device_info", jSONObject);
        } catch (JSONException unused) {
        }
        final JSONObject jSONObject3 = jSONObject2;
        String str3 = NApi.getIns().getConfig().getApi()  + "/api/v2/users/@me/games-playing/" + str;
        Logger2.log(str3, jSONObject2.toString());
        new HttpPutRequest<SimpleHttp.Response>(str3) {
            {
                this.payload = jSONObject3.toString();
                this.failCallback = GameStreamController::onReportError;
                this.successCallback = GameStreamController::onReportSuccess;
            }
        }.send();
    }

    /**
     * z true means loading. When loading ends (false), the stats timer starts, onIdle resets input
     * state and the remote index is re-sent, in that order.
     */
    private void handleStreamStatus(boolean z) {
        EventBus.global.post(new LoadingGate.LoadingEvent(z));
        if (!z) {
            this.timer.start(this.gameInfo, this.session);
        }
        if (!z) {
            onIdle();
        }
        if (!z) {
            sendRemoteIdx();
        }
    }

    private static void dispatchError(Message2 message2) {
        EventBus.global.post(message2);
    }

    /**
     * Handles the gateway's reply to the auth message. An ErrorEvent is re-posted to the bus on
     * the main thread. A ResultCommand posts onConnected, hands its codecInfo to the timer,
     * reports device info for the current game and reports code 1999, adding region fields when
     * launch parameters exist.
     */
    private void handleAuthResult(Message2 message2) {
        if (message2 instanceof ErrorEvent) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    GameStreamController.dispatchError(message2);
                }
            });
        }
        if (message2 instanceof ResultCommand) {
            Analytics.track("gw_connected");
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    GameStreamController.this.onConnected();
                }
            });
            this.timer.setIp(((ResultCommand) message2).codecInfo);
            reportDeviceInfo(this.gameInfo.gameCode);
            HashMap hashMap = new HashMap();
            if (getGameInfo() != null) {
                hashMap.put("region", getGameInfo().region);
                hashMap.put("region_name", getGameInfo().regionName);
            }
            EnhanceContext.getTracker().reportCode(1999, hashMap);
        }
    }

    /**
     * Stops both the socket and the RTC session without destroying them; this is the body of
     * retryTask.
     */
    private void stopStream() {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.stop();
        }
        RtcClient rtcClient = this.session;
        if (rtcClient != null) {
            rtcClient.stop();
        }
    }

    /**
     * Sends the command "115 0 <remoteIdx>", because sendInput joins its arguments with spaces. It
     * does nothing before startSession.
     */
    private void sendRemoteIdx() {
        if (this.gameInfo != null) {
            sendInput(115, 0, this.gameInfo.remoteIdx);
        }
    }

    @Override
    public final StatsReporter getController() {
        return this.timer;
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void setDisableCodecs(List<String> list) {
        // Without launch parameters the list is not stored and no reset happens.
        if (this.gameInfo == null) {
            return;
        }
        this.gameInfo.disableCodecs = list;
        // Then runs reset(), which shows loading and triggers a socket alive check.
        reset();
    }

    @Override
    public ResolutionHandler getResolutionHelper() {
        return this.strategy;
    }

    @Override
    public void stop() {
    }

    /**
     * Stats and decode callbacks are bound to the new client here. The degrade handler listens on
     * the bus until destroy().
     */
    @Override
    public final void attachView(RtcClient rtcClient) {
        this.session = rtcClient;
        this.session.setStateListener(this);
        this.session.setDecodeCallback(this.rtcHandler);
        this.rtcHandler.register();
    }

    /**
     * Cancels a pending disconnect release, posts the loading state and stops the timer. It then
     * has the socket mark itself started and run an alive check with true.
     */
    public void reset() {
        this.handler.removeCallbacks(this.releaseTask);
        postStreamStatus(true);
        this.timer.stop();
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.markStarted();
            this.socket.checkAlive(true);
        }
    }

    @Override
    public void onIdle() {
        this.lastMouseState = null;
        this.inputSent = false;
    }

    @Override
    public final InputDeviceMonitor getDevice() {
        return this.device;
    }

    /**
     * Pauses the socket and schedules stopStream after i milliseconds, replacing any earlier
     * timeout; resumeStream cancels it.
     */
    @Override
    public final void scheduleTimeout(int i) {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.setPaused(true);
        }
        this.handler.removeCallbacks(this.retryTask);
        this.handler.postDelayed(this.retryTask, i);
    }

    /**
     * Marks the socket as quitting, stops the RTC session and releases the game on the server.
     * runnable runs after the release request finishes, on success or error. With no launch
     * parameters runnable is never run.
     */
    @Override
    public final void restartWithCallback(Runnable runnable) {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.markQuit();
        }
        RtcClient rtcClient = this.session;
        if (rtcClient != null) {
            rtcClient.stop();
        }
        GameLaunchParams gameLaunchParams = this.gameInfo;
        if (gameLaunchParams != null) {
            releaseGame(gameLaunchParams, runnable);
        }
    }

    /**
     * Only IceConnectionState reports are acted on. DISCONNECTED schedules releaseTask after 2000
     * ms and returns, so the link has time to recover; any later state for that key, such as
     * CONNECTED, reaches the removeCallbacks below and cancels it. FAILED and INITFAILED run the
     * release at once, and INITFAILED also reports code 1006 with the error message and region.
     */
    @Override
    public void onError(String str, String state, String message) {
        if ("IceConnectionState".equals(str)) {
            if ("DISCONNECTED".equals(state)) {
                this.handler.postDelayed(this.releaseTask, 2000);
                return;
            } else if ("FAILED".equals(state)) {
                this.releaseTask.run();
            } else if ("INITFAILED".equals(state)) {
                this.releaseTask.run();
                HashMap hashMap = new HashMap();
                hashMap.put("errmsg", message);
                GameLaunchParams gameLaunchParams = getGameInfo();
                if (gameLaunchParams != null) {
                    hashMap.put("region", gameLaunchParams.region);
                    hashMap.put("region_name", gameLaunchParams.regionName);
                }
                EnhanceContext.getTracker().reportCode(1006, hashMap);
            }
            if ("CONNECTED".equals(state)) {
                Analytics.track("rtc_connected");
            }
            // Every state except DISCONNECTED reaches this line, so a pending delayed release is
            // cancelled.
            this.handler.removeCallbacks(this.releaseTask);
        }
    }

    /**
     * Undoes scheduleTimeout: it unpauses the socket, cancels the pending stopStream and runs an
     * alive check with false.
     */
    @Override
    public final void resumeStream() {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.setPaused(false);
        }
        this.handler.removeCallbacks(this.retryTask);
        WebSocketClient webSocketClient2 = this.socket;
        if (webSocketClient2 != null) {
            webSocketClient2.checkAlive(false);
        }
    }

    /**
     * RtcClient state callback, routed into onError with an empty message.
     */
    @Override
    public final void onState(String errorType, String errorMsg) {
        onError(errorType, errorMsg, "");
    }

    /**
     * Sends "131 1" or "131 0" only when the mode differs from the last one sent (or none is
     * known), and announces the change on the bus. Separately, the first call after onIdle also
     * sends the remote index. Example: calls with true, true, false send 131 1, then nothing, then
     * 131 0.
     */
    @Override
    public final void onDeviceStateChanged(boolean z) {
        Boolean bool = this.lastMouseState;
        if (bool == null || !bool.equals(z)) {
            sendInput(131, z ? 1 : 0);
            this.lastMouseState = z ? Boolean.TRUE : Boolean.FALSE;
            EventBus.global.post(new BooleanStateEvent(this.lastMouseState));
        }
        if (!this.inputSent) {
            sendRemoteIdx();
            this.inputSent = true;
        }
    }

    private static void dispatchFatal(Message2 message) {
        EventBus.global.post(message);
    }

    /**
     * Runs when the socket opens. It takes the PC fps from the launch parameters and sends the
     * auth message with a reply expected; handleAuthResult handles that reply.
     */
    @Override
    public final void onOpen(WebSocketClient webSocketClient) {
        Analytics.track("gw_socket_open");
        final GameLaunchParams gameLaunchParams = this.gameInfo;
        if (gameLaunchParams != null) {
            this.fps = gameLaunchParams.getPcFps();
            webSocketClient.sendMessage(gameLaunchParams.getAuth(this.fps), false, message2 -> handleAuthResult(message2));
        }
    }

    /**
     * Dispatches server messages by type. An offer is answered through the RTC session over the
     * same socket. A close stops the socket and session before it goes to the bus. Error and event
     * messages are re-posted to the bus, and input events go to handleInputEvent; all bus and
     * input work runs on the main thread. Other types are ignored.
     */
    @Override
    public final void onRawMessage(WebSocketClient webSocketClient, Message2 message2, String str) {
        if (message2 instanceof OfferCommand) {
            Analytics.track("gw_got_offer");
            OfferCommand offer = (OfferCommand) message2;
            // An invalid offer, or an offer that arrives before attachView, is ignored, so no
            // answer is sent.
            if (offer.isValid() && session != null) {
                session.onOffer(offer.sdp, offer.option, sdp -> sendAnswer(webSocketClient, sdp));
            }
        } else if (message2 instanceof CloseMessage) {
            WebSocketClient webSocketClient2 = socket;
            if (webSocketClient2 != null) {
                webSocketClient2.stop();
            }
            if (session != null) {
                session.stop();
            }
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    GameStreamController.dispatchFatal(message2);
                }
            });
        } else if (message2 instanceof ErrorEvent) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    GameStreamController.dispatchReady(message2);
                }
            });
        } else if (message2 instanceof EventCommand) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    GameStreamController.dispatchClosed(message2);
                }
            });
        } else if (message2 instanceof InputCommandEvent) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    GameStreamController.this.handleInputEvent(message2);
                }
            });
        }
    }

    private static void dispatchReady(Message2 message) {
        EventBus.global.post(message);
    }

    private static void dispatchClosed(Message2 message) {
        EventBus.global.post(message);
    }

    /**
     * Posts handleStreamStatus to the main thread, so bus and timer changes happen there whatever
     * thread reports the state.
     */
    private void postStreamStatus(final boolean z) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                GameStreamController.this.handleStreamStatus(z);
            }
        });
    }

    private static void sendAnswer(WebSocketClient webSocketClient, String str) {
        Analytics.track("gw_send_answer");
        webSocketClient.send(new SdpAnswerMessage(str));
    }

    private static void onReleaseSuccess(Runnable runnable, SimpleHttp.Response response) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Acts only when a callback is given. It sends the same release once more without a callback,
     * so the outcome of that second request is ignored, and runs the callback right away without
     * waiting for it. With no callback a failure is ignored, so the request repeats at most once.
     */
    private void onReleaseError(Runnable runnable, GameLaunchParams readyInfo, int i, String str, JSONObject jSONObject) {
        if (runnable != null) {
            releaseGame(readyInfo, null);
            runnable.run();
        }
    }

    private static void onReportSuccess(SimpleHttp.Response response) {
    }

    private static void onReportError(int i, String str, JSONObject jSONObject) {
    }

    @Override
    public IShadowClientHandler getShadowClientHandler() {
        return null;
    }

    /**
     * Builds the command text now by joining the arguments with spaces, but sends it 16 ms later
     * on the main thread. The socket is looked up at send time, so nothing goes out if it is gone
     * by then.
     */
    @Override
    public final void sendInputDelayed(Object... objArr) {
        if (objArr.length == 0) {
            return;
        }
        final InputCommand inputCommand = new InputCommand(TextUtils.join(" ", objArr));
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                GameStreamController.this.sendCommand(inputCommand);
            }
        }, 16L);
    }

    /**
     * Runs when connecting again: stops the stats timer on the main thread and shows loading.
     */
    @Override
    public void onConnecting() {
        this.handler.post(this.timer::stop);
        postStreamStatus(true);
    }

    /**
     * Runs on the main thread for onGaveUp: stops the RTC session and asks for a dialog with the
     * secondary style.
     */
    private void onStreamError() {
        if (this.session != null) {
            this.session.stop();
        }
        EventBus.global.post(new DialogEvent(StyleResIds.STYLE_SECONDARY));
    }

    private static void onFirstFrame() {
        Analytics.track("rtc_first_frame");
        EventBus.global.post(new LoadingGate.LoadingEvent(false));
    }

    /**
     * Runs on the main thread after a successful auth reply. It resets input state, sends the
     * remote index, starts the stats timer, hands the timer the first-frame task and routes decode
     * reports to the degrade handler.
     */
    private void onConnected() {
        onIdle();
        sendRemoteIdx();
        this.timer.start(gameInfo, session);
        this.timer.postTask(GameStreamController::onFirstFrame);
        this.timer.setCallback((width, height, codec, encoder) -> {
            this.onDecodeReport(width, height, codec, encoder);
        });
    }

    /**
     * Returns false and changes nothing when the parameters are missing or not ready. Otherwise it
     * keeps them, reuses or creates the socket, and connects once the resolution handler returns a
     * size, so the connection may start after this method returns.
     */
    @Override
    public final boolean startSession(GameLaunchParams gameLaunchParams) {
        if (gameLaunchParams == null || !gameLaunchParams.isReady()) {
            return false;
        }
        this.gameInfo = gameLaunchParams;
        if (this.socket == null) {
            this.socket = new WebSocketClient();
        }
        getResolutionHelper().requestResolution((width, height) -> {
            this.startConnection(width, height);
        });
        return true;
    }

    @Override
    public final GameLaunchParams getGameInfo() {
        return this.gameInfo;
    }

    @Override
    public final void onGaveUp() {
        this.handler.post(this::onStreamError);
    }

    /**
     * Joins the arguments with spaces into one input command and sends it at once; for example
     * (131, 1) becomes "131 1". The command is dropped when there are no arguments or no socket.
     */
    @Override
    public final void sendInput(Object... objArr) {
        if (objArr.length == 0) {
            return;
        }
        if (this.socket != null) {
            this.socket.send(new InputCommand(TextUtils.join(" ", objArr)));
        }
    }

    /**
     * Updates the shared mouse flags first, then handles server commands. "104 0" restores the
     * local mouse for the server reason and, only if that succeeded, reports the inverse of the
     * local-mouse flag. "104 1" disables the local mouse and reports true. "102 1" without an
     * attached keyboard asks for an unspecified pad. An input channel that closes shows loading;
     * one that connects hides loading, resets input state and resends the remote index.
     */
    private void handleInputEvent(Message2 message2) {
        InputCommandEvent inputCommandEvent = (InputCommandEvent) message2;
        inputCommandEvent.syncMouseStatus();
        if ("104 0".equals(inputCommandEvent.getCmd())) {
            if (PcGlobalStatic.restoreLocalMouse(LocalMouseDisableType.SERVER)) {
                onDeviceStateChanged(!PcGlobalStatic.sEnableLocalMouse);
            }
        } else if ("104 1".equals(inputCommandEvent.getCmd())) {
            PcGlobalStatic.disableLocalMouse(LocalMouseDisableType.SERVER);
            onDeviceStateChanged(true);
        }
        if (inputCommandEvent.isShowKeyboardInput() && !InputDeviceMonitor.hasKeyboardAttached()) {
            EventBus.global.post(IPcInputHandler.PadType.UNSPECIFIED);
        }
        if (inputCommandEvent.isInputDisconnect()) {
            EventBus.global.post(new LoadingGate.LoadingEvent(true));
        } else if (inputCommandEvent.isInputConnect()) {
            EventBus.global.post(new LoadingGate.LoadingEvent(false));
            onIdle();
            sendRemoteIdx();
        }
    }

    /**
     * Body of releaseTask: shows loading, stops the timer and asks the socket for an alive check,
     * while the socket and session stay open.
     */
    private void onDisconnected() {
        postStreamStatus(true);
        this.timer.stop();
        if (this.socket != null) {
            this.socket.checkAlive(true);
        }
    }

    /**
     * Releases the socket, the session, all pending handler tasks, the timer and the degrade
     * handler's bus registration. The socket is set to null, so later sends are dropped until
     * startSession creates a new one.
     */
    @Override
    public final void destroy() {
        if (this.socket != null) {
            this.socket.destroy();
            this.socket = null;
        }
        if (this.session != null) {
            this.session.onDestroy();
        }
        this.handler.removeCallbacksAndMessages(null);
        this.timer.stop();
        this.rtcHandler.unregister();
    }

    /**
     * Sends a quality command with text str and passes the reply to messageCallback; it does
     * nothing without a socket.
     */
    @Override
    public final void sendRequest(String str, WebSocketClient.MessageCallback messageCallback) {
        if (this.socket == null) {
            return;
        }
        this.socket.sendMessage(new SetQualityCommand(str), true, messageCallback);
    }
}
