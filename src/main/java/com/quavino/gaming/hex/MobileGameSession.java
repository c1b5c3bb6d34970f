/*
 * Runs one mobile cloud-game stream. startSession settles a stream size, and applyResolution then
 * starts the WebSocket and the shadow client. onOpen sends an auth message, directly or through
 * the quick-offer path, and the ResultCommand reply leads to onSessionReady, which starts stats.
 * An OfferCommand from the socket is passed to the RtcClient and its SDP answer is sent back. ICE
 * state reports drive reconnects through checkAlive, and work meant for the UI is reposted to a
 * main-looper Handler and published on the global EventBus. gameInfo, socket and gamingView are
 * shared state: quick offer and the size token only apply if attachView ran before startSession.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.DeviceInfo2;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavino.android.enhance.network.SimpleHttp;
import com.quavino.gaming.api.Fps;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.handler.IShadowClientHandler;
import com.quavino.gaming.core.handler.VideoHandler;
import com.quavino.gaming.core.input.mobile.MobileConstKey;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.Analytics;
import com.zy16163.cloudphone.core.AppUtil;
import com.zy16163.cloudphone.core.DeviceListener;
import com.zy16163.cloudphone.core.DialogEvent;
import com.zy16163.cloudphone.core.EnhanceContext;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.AbstractDeleteRequest;
import com.zy16163.cloudphone.core.HttpRequest;
import com.zy16163.cloudphone.core.HttpPutRequest;
import com.zy16163.cloudphone.core.MobileNetworkState;
import com.zy16163.cloudphone.core.CustomizeSettingsSp;
import com.zy16163.cloudphone.core.SuccessCallback;
import com.zy16163.cloudphone.core.ResponseListener;
import com.zy16163.cloudphone.core.RtcClient;
import com.zy16163.cloudphone.core.RuntimeConfig;
import com.zy16163.cloudphone.core.ShadowClientManager;
import com.zy16163.cloudphone.core.StartupEvent;
import com.zy16163.cloudphone.core.WifiState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the session runtime, the RtcClient state listener and the WebSocket connection
 * listener at once, so callbacks from all three arrive on this one object.
 */
public final class MobileGameSession implements GameRuntime, DeviceListener.InfoListener, WebSocketClient.ConnectionListener {
    private GameLaunchParams gameInfo;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RtcClient gamingView;
    /**
     * Stays true until the first onFirst call, so the first frame of a session skips the reconnect
     * reports and later first frames, after reconnects, send them.
     */
    private boolean firstFrame = true;
    private final QuickOfferHandler quickOfferHelper = new QuickOfferHandler();
    private final ResolutionHandler.DefaultResolutionHandler resolutionHelper = new ResolutionHandler.DefaultResolutionHandler();
    /**
     * Receives decode results from onRtcResolutionChanged and from the RtcClient; it is
     * unregistered in attachView and in destroy.
     */
    private final DecodeDegradeHandler sessionListener = new DecodeDegradeHandler(this);
    /**
     * Created lazily by startSession and reused by later calls; destroy quits it and sets it to
     * null.
     */
    WebSocketClient socket;
    private final ShadowClientManager shadowHandler = new ShadowClientManager();
    private final GamingStatsReporter sessionController = new GamingStatsReporter();
    /**
     * Posted with a 2000 ms delay on DISCONNECTED and removed by any later ICE state or by
     * restartSession, so a drop that recovers within two seconds never reaches onSessionLost.
     */
    private final Runnable disconnectTask = new Runnable() {
        public void run() {
            MobileGameSession.this.onSessionLost();
        }
    };
    private final InputDeviceMonitor device = new InputDeviceMonitor();
    /**
     * Dismissed and cleared by cancelPendingTask once the network state reports not connecting.
     */
    private DialogEvent pendingTask;
    /**
     * Armed by scheduleTimeout and cancelled by resumeStream; if it fires, onTimeout stops the
     * socket and the RTC stream.
     */
    private final Runnable timeoutTask = new Runnable() {
        public void run() {
            MobileGameSession.this.onTimeout();
        }
    };

    @Override
    public final StatsReporter getController() {
        return this.sessionController;
    }

    @Override
    public void onIdle() {
    }

    @Override
    public final void onDeviceStateChanged(boolean connected) {
    }

    /**
     * Pauses the socket, then re-arms the timeout. Removing the old callback first keeps at most
     * one pending, so each call restarts the countdown: calls at 0 ms and 1000 ms, each with 5000,
     * fire once at 6000 ms.
     */
    @Override
    public final void scheduleTimeout(int delayTime) {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.setPaused(true);
        }
        this.mainHandler.removeCallbacks(this.timeoutTask);
        this.mainHandler.postDelayed(this.timeoutTask, (long) delayTime);
    }

    /**
     * Quits the socket and stops the RTC stream, then releases the game through reportGamePlaying,
     * which runs callback once a release request succeeds. Without gameInfo the callback never
     * runs.
     */
    @Override
    public final void restartWithCallback(Runnable callback) {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.quit();
        }
        RtcClient rtcClient = this.gamingView;
        if (rtcClient != null) {
            rtcClient.stop();
        }
        GameLaunchParams info = this.gameInfo;
        if (info != null) {
            reportGamePlaying(info, callback);
        }
    }

    @Override
    public void onClosed() {
        this.shadowHandler.setHostConnected(false);
    }

    /**
     * Stores the list on the current game info and forces a reconnect through restartSession;
     * before startSession has set gameInfo, the call is ignored.
     */
    @Override
    public void setDisableCodecs(List<String> disableCodecs) {
        GameLaunchParams info = this.gameInfo;
        if (info != null) {
            info.disableCodecs = disableCodecs;
            restartSession();
        }
    }

    @Override
    public ResolutionHandler getResolutionHelper() {
        return this.resolutionHelper;
    }

    /**
     * Joins the arguments with spaces, for example ("key", 3) becomes "key 3", and sends the
     * command 16 ms later through sendInputMessage. No arguments means nothing is sent.
     */
    @Override
    public final void sendInputDelayed(Object... args) {
        if (args.length != 0) {
            final InputCommand inputCommand = new InputCommand(TextUtils.join(" ", args));
            this.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    MobileGameSession.this.sendInputMessage(inputCommand);
                }
            }, 16);
        }
    }

    /**
     * Unlike destroy, this keeps the socket reference and the RTC view and leaves pending handler
     * callbacks in place.
     */
    @Override
    public void stop() {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.quit();
        }
        this.shadowHandler.release();
        this.sessionController.stop();
    }

    /**
     * Only IceConnectionState reports are acted on; every other stats type is only logged.
     */
    @Override
    public final void onError(String statsType, String statsValue, String message) {
        Logger2.debug("MobileRunningContextImpl", "onRTCStatusChange", statsType, statsValue, message);
        if ("IceConnectionState".equals(statsType)) {
            if ("CLOSED".equals(statsValue)) {
                this.mainHandler.post(new Runnable() {
                    public void run() {
                        // Frame stats are reset on the main looper rather than on the reporting
                        // thread.
                        MobileGameSession.this.sessionController.resetFrameStats();
                    }
                });
            } else if ("DISCONNECTED".equals(statsValue)) {
                // Give the connection two seconds to recover before treating it as lost
                this.mainHandler.postDelayed(this.disconnectTask, 2000);
                // Returning here skips the removeCallbacks below, which would otherwise cancel the
                // task that was just posted.
                return;
            } else if ("FAILED".equals(statsValue)) {
                // FAILED skips the grace period and runs the lost-session handling at once, on the
                // calling thread.
                this.disconnectTask.run();
            } else if ("INITFAILED".equals(statsValue)) {
                // INITFAILED is treated like FAILED and is also reported as code 1006, with the
                // region attached when game info exists.
                this.disconnectTask.run();
                HashMap<String, Object> kv = new HashMap<>();
                kv.put("errmsg", message);
                if (getGameInfo() != null) {
                    kv.put("region", getGameInfo().region);
                    kv.put("region_name", getGameInfo().regionName);
                }
                EnhanceContext.getTracker().reportCode(1006, kv);
            }
            if ("CONNECTED".equals(statsValue)) {
                Analytics.track("rtc_connected");
            }
            // Any state other than DISCONNECTED cancels a pending grace-period task, so
            // DISCONNECTED followed by CONNECTED within 2000 ms never reconnects.
            this.mainHandler.removeCallbacks(this.disconnectTask);
        }
    }

    /**
     * Tears the session down for good. removeCallbacksAndMessages(null) drops every runnable still
     * queued on mainHandler, including timeout, disconnect and event posts, so none of them run
     * after this.
     */
    @Override
    public final void destroy() {
        this.shadowHandler.release();
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.destroy();
            this.socket = null;
        }
        RtcClient rtcClient = this.gamingView;
        if (rtcClient != null) {
            rtcClient.onDestroy();
        }
        this.mainHandler.removeCallbacksAndMessages(null);
        this.sessionController.stop();
        this.sessionListener.unregister();
    }

    /**
     * Reverses scheduleTimeout by unpausing the socket and cancelling the pending timeout, then
     * asks the socket to check the link with false, where the reconnect paths pass true.
     */
    @Override
    public final void resumeStream() {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.setPaused(false);
        }
        this.mainHandler.removeCallbacks(this.timeoutTask);
        WebSocketClient webSocketClient2 = this.socket;
        if (webSocketClient2 != null) {
            webSocketClient2.checkAlive(false);
        }
    }

    /**
     * Routes state reports through the same ICE handling as onError, with an empty message.
     */
    @Override
    public final void onState(String errorCode, String error) {
        onError(errorCode, error, "");
    }

    /**
     * Sets this session as the state listener and the decode listener as the decode callback, then
     * unregisters that listener. If an auth size is already known, the view gets it as an "x:y"
     * token, for example 1280.0 and 720.0 give "1280.0:720.0".
     */
    @Override
    public final void attachView(RtcClient view) {
        this.gamingView = view;
        view.setStateListener(this);
        this.gamingView.setDecodeCallback(this.sessionListener);
        this.sessionListener.unregister();
        PointF center = this.resolutionHelper.getScaleInfo().getAuthSizeF();
        if (center != null) {
            this.gamingView.setToken(String.format("%s:%s", Float.valueOf(center.x), Float.valueOf(center.y)));
        }
    }

    @Override
    public final void onConnecting() {
        postNetworkState(true);
    }

    /**
     * Moves the change to the main looper: true shows the loading state, and false hides it,
     * restarts stats and dismisses the pending dialog.
     */
    private void postNetworkState(final boolean connecting) {
        this.mainHandler.post(new Runnable() {
            public void run() {
                MobileGameSession.this.onNetworkChanged(connecting);
            }
        });
    }

    /**
     * Sends a SetQualityCommand whose reply goes to callback; with no socket the request is
     * dropped and callback never runs.
     */
    @Override
    public final void sendRequest(String quality, WebSocketClient.MessageCallback callback) {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.sendMessage(new SetQualityCommand(quality), true, callback);
        }
    }

    @Override
    public final InputDeviceMonitor getDevice() {
        return this.device;
    }

    @Override
    public IShadowClientHandler getShadowClientHandler() {
        return this.shadowHandler;
    }

    /**
     * Returns false and changes nothing when info is null or not ready; otherwise it stores info
     * as gameInfo, which every later callback reads.
     */
    @Override
    public final boolean startSession(final GameLaunchParams info) {
        if (info == null || !info.isReady()) {
            return false;
        }
        this.gameInfo = info;
        // Quick offer starts only if a view is already attached; onOpen later checks whether it
        // became available.
        if (NApi.getIns().getConfig().QUICK_OFFER_MODE) {
            RtcClient rtcClient = this.gamingView;
            if (rtcClient != null) {
                this.quickOfferHelper.startQuickOffer(rtcClient, info);
            }
        }
        if (this.socket == null) {
            this.socket = new WebSocketClient();
        }
        ResolutionHandler.ResolutionCallback cb = new ResolutionHandler.ResolutionCallback() {
            @Override
            public void onResolved(int realWidth, int realHeight) {
                MobileGameSession.this.applyResolution(info, realWidth, realHeight);
            }
        };
        // A session handed over from another client skips measuring and reuses info.lastWidth with
        // info.height.
        if (info.isSwitchFromOtherClient()) {
            cb.onResolved(info.lastWidth, info.height);
        } else {
            // Both ticket sides must be positive to use the ticket size; 1920x0 falls back to the
            // measured layout size.
            final boolean appendTicket = info.ticketWidth > 0 && info.ticketHeight > 0;
            Logger2.debug("MobileRunningContextImpl", "ticketResolution=" + info.ticketWidth + "x" + info.ticketHeight, "use=" + appendTicket);
            getResolutionHelper().requestResolution(new ResolutionHandler.ResolutionCallback() {
                @Override
                public void onResolved(int width, int height) {
                    MobileGameSession.applyTicketResolution(appendTicket, cb, info, width, height);
                }
            });
            // With a ticket, streaming starts at once at the ticket size, and the layout result
            // passed to applyTicketResolution is only compared against it and reported when the
            // two differ.
            if (appendTicket) {
                cb.onResolved(info.ticketWidth, info.ticketHeight);
            }
        }
        // The run event carries a quality entry only when info.quality is set.
        HashMap<String, String> extras = new HashMap<>();
        if (info.quality != null) {
            extras.put("quality", info.quality);
        }
        EnhanceContext.getTracker().reportEvent("mini_run", extras);
        return true;
    }

    @Override
    public final GameLaunchParams getGameInfo() {
        return this.gameInfo;
    }

    /**
     * Called once the socket stops retrying; on the main looper it stops the RTC stream and posts
     * an ErrorEvent with code 9000.
     */
    @Override
    public final void onGaveUp() {
        Logger2.info("MobileRunningContextImpl", "onSocketGiveUp");
        this.mainHandler.post(new Runnable() {
            public void run() {
                MobileGameSession.this.onNetworkError();
            }
        });
    }

    /**
     * Cancels any grace-period disconnect, shows loading and stops stats, then marks the socket
     * started and asks it to check the link with true.
     */
    public void restartSession() {
        this.mainHandler.removeCallbacks(this.disconnectTask);
        postNetworkState(true);
        this.sessionController.stop();
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.markStarted();
            webSocketClient.checkAlive(true);
        }
    }

    /**
     * Asks CodecUtil whether hardware decoding at this size is possible, with the device model and
     * CPU name each overridable by a stored setting that falls back to Build.MODEL and the
     * detected CPU name.
     */
    private boolean isSupport60fps(String codec, int width, int height) {
        boolean isSupported = CodecUtil.canUseHardwareDecode(codec, width, height, CustomizeSettingsSp.getRaw("apk_decoder_model_override", Build.MODEL), CustomizeSettingsSp.getRaw("apk_decoder_cpu_override", DeviceInfo2.getCpuName(MainThreadDispatcher.INSTANCE.getApplication())));
        Logger2.debug("MobileRunningContextImpl", "rtc resolution isSupport60fps", Integer.valueOf(width), Integer.valueOf(height), codec, Boolean.valueOf(isSupported));
        return isSupported;
    }

    /**
     * Dispatches socket messages by type. An OfferCommand is handled on the calling thread, a
     * CloseMessage stops the socket and RTC stream before it is published, ErrorEvent and
     * EventCommand are published on the main looper, and InputCommandEvent goes to
     * handleInputEvent. Other types are ignored.
     */
    @Override
    public final void onRawMessage(WebSocketClient webSocketClient, final Message2 message2, String rawMessage) {
        if (message2 instanceof OfferCommand) {
            Analytics.track("gw_got_offer");
            OfferCommand offer = (OfferCommand) message2;
            // An invalid offer, or one that arrives before attachView, is dropped with no answer.
            if (offer.isValid() && this.gamingView != null) {
                this.gamingView.onOffer(offer.sdp, offer.getOption(), new DeviceListener.DataListener() {
                    public void onData(String sdp) {
                        // The answer goes back over the socket that delivered the offer, not
                        // necessarily the current socket field.
                        MobileGameSession.sendAnswer(webSocketClient, sdp);
                    }
                });
                // The offer's IP and RTC session are passed on to the stats reporter.
                this.sessionController.setGameVersion(offer.getOfferIp());
                this.sessionController.setRtcSession(offer.getRtcSession());
            }
        } else if (message2 instanceof CloseMessage) {
            WebSocketClient webSocketClient2 = this.socket;
            if (webSocketClient2 != null) {
                webSocketClient2.stop();
            }
            RtcClient rtcClient = this.gamingView;
            if (rtcClient != null) {
                rtcClient.stop();
            }
            this.mainHandler.post(new Runnable() {
                public void run() {
                    MobileGameSession.dispatchUiEvent(message2);
                }
            });
        } else if (message2 instanceof ErrorEvent) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    MobileGameSession.dispatchNetEvent(message2);
                }
            });
        } else if (message2 instanceof EventCommand) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    MobileGameSession.dispatchErrorEvent(message2);
                }
            });
        } else if (message2 instanceof InputCommandEvent) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    MobileGameSession.this.handleInputEvent(message2);
                }
            });
        }
    }

    /**
     * Publishes StartupEvent on the main looper and marks the shadow host connected. With no
     * gameInfo, no auth is sent.
     */
    @Override
    public final void onOpen(WebSocketClient webSocketClient) {
        this.mainHandler.post(new Runnable() {
            public void run() {
                MobileGameSession.dispatchStartupEvent();
            }
        });
        this.shadowHandler.setHostConnected(true);
        if (this.gameInfo != null) {
            String fps = this.gameInfo.fps;
            // A requested high rate is checked again against the stream size; if 60 fps is not
            // supported, auth uses "30" instead. The rate actually sent is what
            // onRtcResolutionChanged later compares with gameInfo.fps.
            if (Fps.isHighFps(fps)) {
                boolean isSupport60fps = DeviceInfo2.supportsFps(this.gameInfo.width, this.gameInfo.height, 60);
                fps = isSupport60fps ? "high" : "30";
                Logger2.info("MobileRunningContextImpl", "double check is support 60fps:" + isSupport60fps);
            }
            // In quick-offer mode the auth is queued and sent by sendAuthRequest when the helper
            // delivers the AuthRequest, so the direct send below is skipped.
            if (NApi.getIns().getConfig().QUICK_OFFER_MODE && this.quickOfferHelper.isAvailable()) {
                Logger2.info("MobileRunningContextImpl", "QUICK_OFFER_MODE");
                QuickOfferHandler quickOfferHandler = this.quickOfferHelper;
                final String finalFps = fps;
                final WebSocketClient webSocketClient2 = webSocketClient;
                quickOfferHandler.queueAuth(this.gameInfo, fps, new QuickOfferHandler.AuthCallback() {
                    public void onAuth(AuthRequest command) {
                        MobileGameSession.this.sendAuthRequest(webSocketClient2, finalFps, command);
                    }
                });
                return;
            }
            Analytics.track("gw_socket_open");
            // The reply is routed to handleSocketOpen through buildRtcCallback with the same rate
            // string.
            webSocketClient.sendMessage(this.gameInfo.getMobileAuth(fps, null), false, buildRtcCallback(fps));
        }
    }

    private void sendAuthRequest(WebSocketClient webSocketClient, String fps, AuthRequest command) {
        webSocketClient.sendMessage(command, false, buildRtcCallback(fps));
    }

    /**
     * Converts the measured size into the auth size, publishes it as the view token, writes it
     * into gameInfo, and only then starts the socket, so auth in onOpen sees the final width and
     * height. This relies on startSession having created the socket.
     */
    private void applyResolution(GameLaunchParams info, int currentWidth, int currentHeight) {
        Point realSize = this.resolutionHelper.getScaleInfo().computeAuthSize(info.height, currentWidth, currentHeight);
        Object[] objArr = new Object[11];
        objArr[0] = "MobileRunningContextImpl";
        objArr[1] = "lastWidth";
        objArr[2] = Integer.valueOf(info.lastWidth);
        objArr[3] = "got size";
        objArr[4] = Integer.valueOf(currentWidth);
        objArr[5] = Integer.valueOf(currentHeight);
        // The logged aspect ratios divide by at least 1, so a height of 0 logs the width itself,
        // for example 1080x0 logs 1080.0.
        objArr[6] = Double.valueOf((((double) currentWidth) * 1.0d) / ((double) (currentHeight > 0 ? currentHeight : 1)));
        objArr[7] = "resize";
        objArr[8] = Integer.valueOf(realSize.x);
        objArr[9] = Integer.valueOf(realSize.y);
        objArr[10] = Double.valueOf((((double) realSize.x) * 1.0d) / ((double) (realSize.y > 0 ? realSize.y : 1)));
        Logger2.debug(objArr);
        PointF pivot = this.resolutionHelper.getScaleInfo().getAuthSizeF();
        if (pivot != null && this.gamingView != null) {
            this.gamingView.setToken(String.format("%s:%s", Float.valueOf(pivot.x), Float.valueOf(pivot.y)));
        }
        this.gameInfo.width = realSize.x;
        this.gameInfo.height = realSize.y;
        this.socket.start(this.gameInfo.socketUrl, this.gameInfo.encrypt, this);
        this.shadowHandler.start(this.gameInfo);
        this.shadowHandler.scheduleReconnectAll();
    }

    /**
     * Releases the game: if isPlayingMyGame is true it sends a delete to games-playing/<gameCode>,
     * otherwise a request to release_control. Success runs callback, and failure goes to
     * onReleaseResponse.
     */
    private void reportGamePlaying(GameLaunchParams info, final Runnable callback) {
        this.gameInfo = info;
        final SuccessCallback<SimpleHttp.Response> responseCallback = new SuccessCallback<SimpleHttp.Response>() {
            @Override
            public void onSuccess(SimpleHttp.Response data) {
                MobileGameSession.runOnResponse(callback, data);
            }
        };
        final GameLaunchParams gameLaunchParams = info;
        final ResponseListener errorListener = new ResponseListener() {
            @Override
            public void onResponse(int code, String errMsg, JSONObject extra) {
                MobileGameSession.this.onReleaseResponse(gameLaunchParams, callback, code, errMsg, extra);
            }
        };
        (info.isPlayingMyGame() ? new AbstractDeleteRequest<SimpleHttp.Response>(NApi.getIns().getConfig().getApi() + "/api/v2/users/@me/games-playing/" + this.gameInfo.gameCode) {
            {
                this.successCallback = responseCallback;
                this.failCallback = errorListener;
            }
        } : new HttpRequest<SimpleHttp.Response>(NApi.getIns().getConfig().getApi() + "/api/v2/live-room/@me/op/release_control") {
            {
                this.successCallback = responseCallback;
                this.failCallback = errorListener;
            }
        }).send();
    }

    /**
     * Stops the socket and RTC stream but keeps both objects, so resumeStream can bring the link
     * back.
     */
    private void onTimeout() {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.stop();
        }
        RtcClient rtcClient = this.gamingView;
        if (rtcClient != null) {
            rtcClient.stop();
        }
    }

    /**
     * Reconnect path taken when the ICE grace period ends or on FAILED: it shows loading, stops
     * stats and asks the socket to check the link with true, but skips markStarted, unlike
     * restartSession.
     */
    private void onSessionLost() {
        postNetworkState(true);
        this.sessionController.stop();
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.checkAlive(true);
        }
    }

    private void onNetworkError() {
        RtcClient rtcClient = this.gamingView;
        if (rtcClient != null) {
            rtcClient.stop();
        }
        EventBus.global.post(new ErrorEvent("网络连接错误，请切换网络后重试", 9000));
    }

    private static void dispatchStartupEvent() {
        EventBus.global.post(new StartupEvent());
    }

    /**
     * Wraps the SDP answer in an SdpAnswerMessage and sends it without a reply callback.
     */
    private static void sendAnswer(WebSocketClient socket2, String answer) {
        Analytics.track("gw_send_answer");
        socket2.send(new SdpAnswerMessage(answer));
        Logger2.debug("MobileRunningContextImpl", "answer", answer);
    }

    /**
     * The shadow client gets every input even when there is no socket.
     */
    private void sendInputMessage(InputCommand inputCommand) {
        WebSocketClient webSocketClient = this.socket;
        if (webSocketClient != null) {
            webSocketClient.send(inputCommand);
        }
        this.shadowHandler.send(inputCommand);
    }

    /**
     * Only a false value restarts stats with the current game info and view and dismisses the
     * pending dialog; true just shows loading.
     */
    private void onNetworkChanged(boolean connecting) {
        EventBus.global.post(new LoadingGate.LoadingEvent(connecting));
        if (!connecting) {
            this.sessionController.start(this.gameInfo, this.gamingView);
        }
        if (!connecting) {
            cancelPendingTask();
        }
    }

    /**
     * Runs on the main looper after an auth ResultCommand, which is the only caller, so the cast
     * holds. It starts stats, queues onFirst for the first frame, ties resolution callbacks to the
     * rate sent in auth, uploads device info and reports code 1999.
     */
    private void onSessionReady(final String used, Message2 message2) {
        MobileConstKey.syncClientParam(this);
        this.sessionController.start(this.gameInfo, this.gamingView);
        this.sessionController.postTask(() -> onFirst());
        this.sessionController.setCallback((width, height, codec, message) -> onRtcResolutionChanged(used, width, height, codec, message));
        this.sessionController.setIp(((ResultCommand) message2).codecInfo);
        reportDeviceInfo(this.gameInfo.gameCode);
        HashMap<String, Object> kv = new HashMap<>();
        if (getGameInfo() != null) {
            kv.put("region", getGameInfo().region);
            kv.put("region_name", getGameInfo().regionName);
        }
        EnhanceContext.getTracker().reportCode(1999, kv);
    }

    private static void dispatchEvent(Message2 message2) {
        EventBus.global.post(message2);
    }

    /**
     * Handles the auth reply: an ErrorEvent is published as is, a ResultCommand leads to
     * onSessionReady, and any other type is only logged.
     */
    private void handleSocketOpen(final String usedFps, final Message2 message2) {
        Logger2.debug("MobileRunningContextImpl", "onSocketOpen", message2.toString());
        if (message2 instanceof ErrorEvent) {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    MobileGameSession.dispatchEvent(message2);
                }
            });
        }
        if (message2 instanceof ResultCommand) {
            if (!NApi.getIns().getConfig().QUICK_OFFER_MODE) {
                Analytics.track("gw_connected");
            }
            this.mainHandler.post(new Runnable() {
                public void run() {
                    MobileGameSession.this.onSessionReady(usedFps, message2);
                }
            });
        }
    }

    /**
     * Returns null when no game info exists, so the auth sent then has no reply handler.
     */
    private WebSocketClient.MessageCallback buildRtcCallback(final String fpsKey) {
        if (this.gameInfo == null) {
            return null;
        }
        return new WebSocketClient.MessageCallback() {
            @Override
            public void onMessage(Message2 msg) {
                MobileGameSession.this.handleSocketOpen(fpsKey, msg);
            }
        };
    }

    /**
     * Compares the rate sent in auth with gameInfo.fps and acts only if they differ. If the
     * decoder supports 60 fps but auth was not high, it asks for "high". If auth was high but 60
     * fps is unsupported, it asks for "30". Otherwise it adopts the auth rate and posts a
     * VideoChangeEvent. The decode result is always passed to the decode listener.
     */
    private void onRtcResolutionChanged(final String fps, final int width, final int height, final String codec, String message) {
        final boolean isSupport60fps = isSupport60fps(codec, width, height);
        Logger2.debug("MobileRunningContextImpl", "rtc resolution", Integer.valueOf(width), Integer.valueOf(height), codec, Boolean.valueOf(isSupport60fps), fps, this.gameInfo.fps);
        if (!fps.equals(this.gameInfo.fps)) {
            if (!isSupport60fps || Fps.isHighFps(fps)) {
                if (isSupport60fps || !Fps.isHighFps(fps)) {
                    this.gameInfo.fps = fps;
                    EventBus.global.post(new VideoHandler.VideoChangeEvent(this.gameInfo.quality, fps));
                } else {
                    switchFps("30");
                }
            } else {
                switchFps("high");
            }
        }
        this.sessionListener.onDecodeSuccess(width, height, codec, message);
    }

    /**
     * Immediate version of sendInputDelayed: the same space-joined command goes to the socket, if
     * any, and the shadow client.
     */
    @Override
    public final void sendInput(Object... args) {
        if (args.length != 0) {
            InputCommand inputCommand = new InputCommand(TextUtils.join(" ", args));
            WebSocketClient webSocketClient = this.socket;
            if (webSocketClient != null) {
                webSocketClient.send(inputCommand);
            }
            this.shadowHandler.send(inputCommand);
        }
    }

    /**
     * Sends a change_fps operation for this user and game, with the target rate in op_data.
     * gameInfo.fps and the VideoChangeEvent change only on success, and a failure is just logged,
     * so the old rate stays in effect.
     */
    private void switchFps(final String targetFps) {
        if (this.gameInfo != null) {
            new HttpRequest<SimpleHttp.Response>(NApi.getIns().getConfig().api("/api/v2/client_data_transparent_transmission/%s", this.gameInfo.gameCode)) {
                {
                    try {
                        JSONObject json = new JSONObject();
                        JSONObject opData = new JSONObject();
                        opData.put("fps", targetFps);
                        json.put("user_id", NApi.getIns().getAccount().uid);
                        json.put("game_code", MobileGameSession.this.gameInfo.gameCode);
                        json.put("op", "change_fps");
                        json.put("op_data", opData);
                        this.payload = json.toString();
                    } catch (JSONException e) {
                    }
                    this.successCallback = new SuccessCallback<SimpleHttp.Response>() {
                        @Override
                        public void onSuccess(SimpleHttp.Response data) {
                            Logger2.debug("MobileRunningContextImpl", "high-fps switch success", targetFps);
                            MobileGameSession.this.gameInfo.fps = targetFps;
                            EventBus.global.post(new VideoHandler.VideoChangeEvent(MobileGameSession.this.gameInfo.quality, MobileGameSession.this.gameInfo.fps));
                        }
                    };
                    this.failCallback = new ResponseListener() {
                        @Override
                        public void onResponse(int code, String errorMessage, JSONObject extra) {
                            Logger2.warn("MobileRunningContextImpl", "high-fps switch failure, code = " + code + ", msg = " + errorMessage);
                        }
                    };
                }
            }.send();
        }
    }

    /**
     * Dismisses the dialog at most once, since the field is cleared after dismissal.
     */
    private void cancelPendingTask() {
        if (this.pendingTask != null) {
            this.pendingTask.dismiss();
            this.pendingTask = null;
        }
    }

    /**
     * Always clears loading when a first frame arrives. On later first frames it reports
     * connect_success_toast if connect info is non-empty and the device is not on mobile data, and
     * wifi_change_toast if wifi-change info is non-empty and the wifi changed.
     */
    private void onFirst() {
        Analytics.track("rtc_first_frame");
        postNetworkState(false);
        if (this.firstFrame) {
            this.firstFrame = false;
            return;
        }
        RuntimeConfig config = RuntimeConfig.INSTANCE;
        String connectInfo = config.getConnectInfo();
        String wifiChangeInfo = config.getWifiChangeInfo();
        if (!connectInfo.isEmpty() && !MobileNetworkState.INSTANCE.isMobileNetwork()) {
            EnhanceContext.getTracker().reportEvent("connect_success_toast");
        }
        if (!wifiChangeInfo.isEmpty() && WifiState.INSTANCE.isWifiChanged()) {
            EnhanceContext.getTracker().reportEvent("wifi_change_toast");
        }
    }

    // On failure, release once more without a callback, then continue with the original callback
    private void onReleaseResponse(GameLaunchParams info, Runnable callback, int errcode, String errmsg, JSONObject extra) {
        // A null callback ends the chain, so the retry made here with null can fail without
        // retrying again: at most two release requests per original call.
        if (callback != null) {
            reportGamePlaying(info, null);
            callback.run();
        }
    }

    /**
     * The response body is ignored; only the callback, if any, runs.
     */
    private static void runOnResponse(Runnable callback, SimpleHttp.Response data) {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Uploads device info as a put to games-playing/<gameCode>, with the app version stored under
     * both appVersion and userAgent. Codec names are matched by substring and always listed hevc
     * before h264, so "h264,hevc" gives ["hevc","h264"]. Both callbacks are empty, so the result
     * is ignored.
     */
    private void reportDeviceInfo(String gameCode) {
        Map<String, String> info = DeviceInfo2.getInfoMap();
        JSONObject jsonObject = new JSONObject(info);
        JSONObject json = new JSONObject();
        try {
            String appVersion = AppUtil.getAppVersion();
            jsonObject.put("appVersion", appVersion);
            jsonObject.put("userAgent", appVersion);
            JSONArray codecArray = new JSONArray();
            String codec = info.get("codec");
            if (codec != null && codec.contains("hevc")) {
                codecArray.put("hevc");
            }
            if (codec != null && codec.contains("h264")) {
                codecArray.put("h264");
            }
            jsonObject.put("codecs", codecArray);
            json.put("device_info", jsonObject);
        } catch (JSONException e) {
        }
        String url = NApi.getIns().getConfig().getApi() + "/api/v2/users/@me/games-playing/" + gameCode;
        Logger2.debug(url, json.toString());
        new HttpPutRequest<SimpleHttp.Response>(url) {
            {
                this.payload = json.toString();
                this.failCallback = new ResponseListener() {
                    @Override
                    public void onResponse(int code, String errorMessage, JSONObject extra) {
                    }
                };
                this.successCallback = new SuccessCallback<SimpleHttp.Response>() {
                    @Override
                    public void onSuccess(SimpleHttp.Response data) {
                    }
                };
            }
        }.send();
    }

    /**
     * Publishes a CloseMessage on the global EventBus.
     */
    private static void dispatchUiEvent(Message2 message2) {
        EventBus.global.post(message2);
    }

    /**
     * Publishes an ErrorEvent received from the socket on the global EventBus.
     */
    private static void dispatchNetEvent(Message2 message2) {
        EventBus.global.post(message2);
    }

    /**
     * Publishes an EventCommand on the global EventBus.
     */
    private static void dispatchErrorEvent(Message2 message2) {
        EventBus.global.post(message2);
    }

    /**
     * The layout size drives streaming only when there is no ticket. A mismatch with the ticket is
     * reported either way, so without a ticket (0x0) a layout of 1080x2400 is still reported as
     * illegal.
     */
    private static void applyTicketResolution(boolean ticket, ResolutionHandler.ResolutionCallback cb, GameLaunchParams info, int width, int height) {
        if (!ticket) {
            Logger2.info("MobileRunningContextImpl", "use layoutResolution=" + width + "x" + height);
            cb.onResolved(width, height);
        }
        if (info.ticketWidth != width || info.ticketHeight != height) {
            HashMap<String, Object> kv = new HashMap<>();
            kv.put("ticket_width", Integer.valueOf(info.ticketWidth));
            kv.put("ticket_height", Integer.valueOf(info.ticketHeight));
            kv.put("layout_width", Integer.valueOf(width));
            kv.put("layout_height", Integer.valueOf(height));
            EnhanceContext.getTracker().reportEvent("mini_resolution_illegal", kv);
        }
    }

    /**
     * An input disconnect shows loading; a connect hides it and re-syncs client parameters; any
     * other input event is published unchanged.
     */
    private void handleInputEvent(Message2 message2) {
        InputCommandEvent event = (InputCommandEvent) message2;
        if (event.isInputDisconnect()) {
            EventBus.global.post(new LoadingGate.LoadingEvent(true));
        } else if (event.isInputConnect()) {
            EventBus.global.post(new LoadingGate.LoadingEvent(false));
            MobileConstKey.syncClientParam(this);
        } else {
            EventBus.global.post(event);
        }
    }
}
