/*
 * Hosts a cloud game session inside a FrameLayout. Each constructor runs init, which inflates the
 * game layout, creates an RtcClient whose view goes into the RTC container, attaches it to the
 * GameRuntime this view owns, and wires the video, device, idle and mobile-input handlers to that
 * runtime. Key, motion and touch input pass through the input and idle handlers before normal
 * dispatch. Session events arrive through the global event bus only while the view is attached,
 * and are forwarded to the IGamingDelegate set by the host; the error field links error and close
 * events so one failure is not reported twice. The host drives onResume, onStop and onDestroy, and
 * starts play through onRequest or onTicket.
 */
package com.quavino.gaming.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavino.gaming.api.IGamingDelegate;
import com.quavino.gaming.api.IGamingView;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.handler.IBusinessHandler;
import com.quavino.gaming.api.handler.ICloudDeviceHandler;
import com.quavino.gaming.api.handler.IDeviceHandler;
import com.quavino.gaming.api.handler.IIdleHandler;
import com.quavino.gaming.api.handler.IMobileInputHandler;
import com.quavino.gaming.api.handler.IShadowClientHandler;
import com.quavino.gaming.api.handler.IVideoHandler;
import com.quavino.gaming.core.handler.CloudDeviceHandler;
import com.quavino.gaming.core.handler.DeviceHandler;
import com.quavino.gaming.core.handler.VideoHandler;
import com.quavino.gaming.hex.ClipboardHandler;
import com.quavino.gaming.hex.HangUpStatus;
import com.quavino.gaming.hex.CloseMessage;
import com.quavino.gaming.hex.ErrorEvent;
import com.quavino.gaming.hex.EventCommand;
import com.quavino.gaming.hex.LoadingGate;
import com.quavino.gaming.hex.GameLaunchParams;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.RuntimeFactory;
import com.zy16163.cloudphone.core.DeviceInfo2;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.EventSubscribe;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.Analytics;
import com.zy16163.cloudphone.core.DialogEvent;
import com.zy16163.cloudphone.core.LayoutIds;
import com.zy16163.cloudphone.core.ConfigEvent;
import com.zy16163.cloudphone.core.ActivityUtils;
import com.zy16163.cloudphone.core.HttpRequest;
import com.zy16163.cloudphone.core.EnhanceContext;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.ViewIds2;
import com.zy16163.cloudphone.core.RtcClient;
import com.zy16163.cloudphone.core.IdleHandler;

import java.util.HashMap;

public class GamingView extends FrameLayout implements IGamingView {
    private final static String TAG = "GamingView";
    /**
     * Each view owns its own runtime session from construction; onDestroy tears it down.
     */
    private final GameRuntime runtime = RuntimeFactory.createSession();
    private IGamingDelegate delegate;
    private Activity activity;
    /**
     * -1 matches none of the Configuration orientation constants, so the first setOrientation call
     * always applies and notifies the video handler.
     */
    private int orientation = -1;
    private MobileInputView mobileInputView;
    private final MobileInputHandlerImpl mobileInputHandler = new MobileInputHandlerImpl();
    /**
     * Last non-ignorable error passed to the delegate; while set, close messages are neither
     * forwarded nor reported, and it is cleared when loading ends.
     */
    private ErrorEvent error = null;
    /**
     * Created in init and shared with the runtime and the device handler; it also supplies the
     * render-size fallback in notifyVideoConfigure.
     */
    protected RtcClient rtcClient;
    private final VideoHandler videoHandler = new VideoHandler();
    private final DeviceHandler deviceHandler = new DeviceHandler();
    private final CloudDeviceHandler cloudDeviceHandler = new CloudDeviceHandler();
    private final IdleHandler idleHandler = new IdleHandler();

    /**
     * Only created when ENABLE_CLIPBOARD is set in the config, so every use checks for null.
     */
    private ClipboardHandler clipboardHelper;

    public GamingView(Context context) {
        super(context);
        init();
    }

    public GamingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GamingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The order matters: RtcConfig is configured before the RtcClient exists, the runtime is
     * attached to that client before the video and input handlers are initialised with the
     * runtime, and the inflated layout becomes a child only after the orientation has been applied
     * to the RTC layout.
     */
    private void init() {
        setId(ViewIds2.GAMING_VIEW);
        if (delegate != null) {
            delegate.onLoading(true);
        }
        // Registers this view in the shared cache; onDetachedFromWindow removes it and
        // onConfigurationChanged registers it again.
        NApi.getIns().getCache().cacheGamingView(this);

        // The activity is looked up once here; onDestroy uses the same reference to clear the
        // keep-screen-on flag added below.
        activity = ActivityUtils.getActivity(this);
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        Logger2.d(TAG, "onCreateView", hashCode());
        RtcConfig.configRtcApi();
        // Inflated without attaching so it can be wired up first; addView near the end of init
        // makes it a child.
        View gamingView = LayoutInflater.from(getContext()).inflate(LayoutIds.GAMING_LAYOUT, this, false);
        mobileInputView = gamingView.findViewById(ViewIds2.MOBILE_INPUT);

        rtcClient = new RtcClient();
        // The RTC render view is created inside the layout's RTC container and handed to RtcConfig
        // on entering the game.
        RtcConfig.onEnterGame(rtcClient.createView(activity, (ConstraintLayout) gamingView.findViewById(ViewIds2.RTC_CONTAINER)));

        runtime.attachView(rtcClient);
        videoHandler.init(mobileInputView, runtime);
        mobileInputHandler.init(runtime, idleHandler);
        // The hang-up request is sent for the game code only when the runtime already has launch
        // parameters.
        if (runtime.getGameInfo() != null) {
            quitMobileHangUp(runtime.getGameInfo().gameCode);
        }
        if (getContext() != null) {
            setOrientation(getContext().getResources().getConfiguration().orientation);
        }
        addView(gamingView);
        if (NApi.getIns().getConfig().ENABLE_CLIPBOARD) {
            clipboardHelper = new ClipboardHandler(runtime);
        }
        deviceHandler.init(this, rtcClient);
    }

    /**
     * Picks the video size by priority, then forwards it with the orientation to the video
     * handler. Example: an auth size of 0x0 and a render size of 1920x1080 give 1920x1080; with no
     * render size and no game info the fixed 1280x720 is used.
     */
    private void notifyVideoConfigure(int orientation) {
        PointF videoSize = runtime.getResolutionHelper().getScaleInfo().getAuthSizeF();
        // The auth size counts only when both sides are positive; it is copied into a new PointF
        // before use.
        if (videoSize != null && videoSize.x > 0 && videoSize.y > 0) {
            videoSize = new PointF(videoSize.x, videoSize.y);
        } else {
            if (rtcClient != null && rtcClient.getRenderSize() != null) {
                videoSize = new PointF(rtcClient.getRenderSize().x, rtcClient.getRenderSize().y);
            } else {
                if (runtime.getGameInfo() != null) {
                    videoSize = new PointF(runtime.getGameInfo().width, runtime.getGameInfo().height);
                } else {
                    videoSize = new PointF(1280, 720);//默认兜底
                }
            }
        }
        IVideoHandler videoHandler = getVideo();
        // The configure notification exists only on the concrete VideoHandler, so any other
        // handler returned by getVideo gets nothing.
        if (videoHandler instanceof VideoHandler) {
            ((VideoHandler) videoHandler).notifyConfigureChanged(orientation, videoSize);
        }
    }

    /**
     * Sends a request to the game-hang-up API with operate_type 2 and the game code; both outcomes
     * are only logged.
     */
    private void quitMobileHangUp(String gameCode) {

        new HttpRequest<HangUpStatus>(NApi.getIns().getConfig().getApi("/api/v2/game-hang-up")) {
            {
                body.put("operate_type", 2);
                body.put("game_code", gameCode);
                successCallback = resp -> Logger2.i(TAG, "quitMobileHangUp success, getLastHangUpTime = " + resp.getLastHangUpTime() + ", resp.isLastRead = " + resp.isLastRead());
                failCallback = (code, msg, data) -> Logger2.e(TAG, "quitMobileHangUp failed, code = " + code + ", msg = " + msg);
            }
        }.send();
    }

    /**
     * Reports the code to the tracker, attaching region and device type only when launch
     * parameters exist, then records a gw_error analytics event and flushes analytics right away.
     */
    private void reportError(int code) {
        HashMap<String, Object> extData = new HashMap<>();
        if (runtime.getGameInfo() != null) {
            extData.put("region", runtime.getGameInfo().region);
            extData.put("region_name", runtime.getGameInfo().regionName);
            extData.put("device_type", DeviceInfo2.getDeviceType());
        }
        EnhanceContext.getTracker().reportCode(code, extData);
        Analytics.track("gw_error");
        Analytics.flush();
    }

    /**
     * Acts only on a change. Landscape and portrait switch the RTC portrait mode and reapply its
     * ratio layout; any other value is still stored and still triggers the video notification.
     */
    private void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (rtcClient != null) {
                    rtcClient.setPortraitMode(false);
                    rtcClient.applyRatioLayout();
                    Logger2.d(TAG, "RTCClient land", orientation);
                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (rtcClient != null) {
                    rtcClient.setPortraitMode(true);
                    rtcClient.applyRatioLayout();
                    Logger2.d(TAG, "RTCClient port", orientation);
                }
            }
            this.orientation = orientation;
            // The notification is posted to the main handler rather than run inline, so it runs
            // later on the main thread with the orientation passed in here.
            MainThreadDispatcher.INSTANCE.getMainHandler().post(() -> notifyVideoConfigure(orientation));
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (NApi.getIns().IS_DEV) {
            Logger2.i(TAG, "dispatchGenericMotionEvent" + ev);
        }
        // The mobile input handler gets the first chance at generic motion events; if it consumes
        // one, the view hierarchy never sees it.
        if (mobileInputHandler.interceptEvent(ev)) return true;
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Marked active before interception, so keys that the input handler consumes still count
        // as user activity.
        idleHandler.onUserActive();
        if (NApi.getIns().IS_DEV) {
            Logger2.d(TAG, "dispatchKeyEvent", event);
        }
        // Key events not taken by the input handler go to the mobile input view. With a null event
        // or no input view, the superclass dispatches the event.
        if (mobileInputHandler.interceptEvent(event)) return true;
        if (event != null && mobileInputView != null) {
            return mobileInputView.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches only mark the user active; dispatch itself is unchanged.
        idleHandler.onUserActive();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final GameRuntime get() {
        return runtime;
    }

    @Override
    public IBusinessHandler getBusiness() {
        // Null when no mobile input view was found in the inflated layout.
        return mobileInputView == null ? null : mobileInputView.getGMSIHandler().getBusinessHandler();
    }

    @Override
    public ICloudDeviceHandler getCloudDevice() {
        return cloudDeviceHandler;
    }

    @Override
    public IGamingDelegate getDelegate() {
        return delegate;
    }

    @Override
    public IDeviceHandler getDevice() {
        return deviceHandler;
    }

    @Override
    public String getGameCode() {
        // Never returns null: missing launch parameters and a null game code both give an empty
        // string.
        GameLaunchParams launchParams = runtime.getGameInfo();
        if (launchParams == null) return "";
        return launchParams.gameCode != null ? launchParams.gameCode : "";
    }

    @Override
    public IIdleHandler getIdle() {
        return idleHandler;
    }

    @Override
    public IMobileInputHandler getInput() {
        return mobileInputHandler;
    }

    @Override
    public String getPlayId() {
        // Same empty-string fallback as getGameCode, applied to the play id.
        GameLaunchParams launchParams = runtime.getGameInfo();
        if (launchParams == null) return "";
        return launchParams.playId != null ? launchParams.playId : "";
    }

    @Override
    public RtcClient getRTCClient() {
        return rtcClient;
    }

    public IShadowClientHandler getShadowHandler() {
        return runtime.getShadowClientHandler();
    }

    @Override
    public String getUserId() {
        return NApi.getIns().getAccount().uid;
    }

    @Override
    public IVideoHandler getVideo() {
        return videoHandler;
    }

    @Override
    public View getView() {
        return this;
    }

    @EventSubscribe("VideoChangeEvent")
    @Keep
    void on(VideoHandler.VideoChangeEvent event) {
        // Quality and fps changes are ignored until the runtime has launch parameters.
        if (runtime.getGameInfo() == null) return;
        videoHandler.onChange(event.quality, event.fps);
    }

    /**
     * Forwards every close, including code 0, to the delegate, but only when a delegate is set and
     * no error has been recorded since loading last ended.
     */
    @EventSubscribe("on_close")
    @Keep
    void on(CloseMessage event) {
        Logger2.w(TAG, "onClose", event.code, error);
        if (delegate == null) return;
        // A recorded error has already gone to the delegate and the tracker, so the close that
        // follows it is dropped to avoid a second report.
        if (error != null) return;
        delegate.onError(event.code, event.reason, this);
        switch (event.code) {
            case 0:
                // a close with code 0 is not reported
                break;
            default:
                reportError(event.code);
        }
    }

    /**
     * Ignorable errors are dropped. Otherwise the error is recorded before the delegate call,
     * which turns a later close message into a no-op, and its code is reported. Without a delegate
     * nothing is recorded.
     */
    @EventSubscribe("on_error")
    @Keep
    void on(ErrorEvent event) {
        Logger2.w(TAG, "onError", event.errorMessage, event.errorCode);
        if (delegate == null) return;
        if (event.isIgnoreAble()) return;
        error = event;
        delegate.onError(event.errorCode, event.errorMessage, this);
        reportError(event.errorCode);
    }

    @EventSubscribe("on_event")
    @Keep
    void on(EventCommand event) {
        Logger2.d(TAG, "onEvent", event.eventName);
        if (delegate == null) return;
        delegate.onEvent(event.eventName, event.eventJson);
    }

    /**
     * The end of loading clears any recorded error even with no delegate, so close messages are
     * reported again. With a delegate and launch parameters, it also applies the launch quality
     * and fps, flushes analytics and starts the idle handler for this runtime.
     */
    @EventSubscribe("loading")
    @Keep
    public void on(LoadingGate.LoadingEvent event) {
        Logger2.i(TAG, "onLoading" + event.loading);
        if (!event.loading) {
            error = null;
        }
        if (delegate == null) return;
        delegate.onLoading(event.loading);
        if (!event.loading && runtime.getGameInfo() != null) {
            videoHandler.onChange(runtime.getGameInfo().quality, runtime.getGameInfo().fps);
            Analytics.flush();
            idleHandler.start(runtime);
        }
    }

    /**
     * Dialog events are only logged.
     */
    @EventSubscribe("dialog error")
    @Keep
    void on(DialogEvent event) {
        Logger2.w(TAG, "DialogEvent", event.getMessage());
    }

    /**
     * Applies the orientation from a TV config event; this path runs even where
     * onConfigurationChanged ignores changes on TV or fixed-orientation configs.
     */
    @EventSubscribe("tv configuration changed")
    @Keep
    public void on(ConfigEvent.TvConfig event) {
        setOrientation(event.orientation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Registers with the global event bus, so the on(...) subscribers receive events only while
     * the view is attached; onDetachedFromWindow undoes each step.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger2.d(TAG, "onAttachedToWindow", hashCode());
        EventBus.global.register(this);
        mobileInputHandler.attach();
        if (clipboardHelper != null) clipboardHelper.attach(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.d(TAG, "onConfigurationChanged", hashCode());
        NApi.getIns().getCache().cacheGamingView(this);
        if (NApi.getIns().getConfig().isTVPlatform() || NApi.getIns().getConfig().FIXED_ORIENTATION) {
            Logger2.i(TAG, "tv,ignore onConfigurationChanged");
        } else {
            setOrientation(newConfig.orientation);
        }
    }

    /**
     * Releases the runtime, the keep-screen-on flag set in init, and the device and idle handlers.
     * Event bus and cache removal happen in onDetachedFromWindow instead.
     */
    @Override
    public final void onDestroy() {
        Logger2.info(TAG, "onDestroy", hashCode());
        runtime.destroy();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        deviceHandler.destroy();
        idleHandler.destroy();
        Analytics.flush();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.d(TAG, "onDetachedFromWindow", hashCode());
        EventBus.global.unregister(this);
        mobileInputHandler.detach();
        NApi.getIns().getCache().removeCache(this);
        if (clipboardHelper != null) clipboardHelper.detach();
    }

    @Override
    public final void onPause() {
        Logger2.d(TAG, "onPause", hashCode());
    }

    /**
     * Logs the params, stops the current session first when destroyLast is set, sets the analytics
     * game code, then starts a new session with these params.
     */
    @Override
    public void onRequest(GameLaunchParams params, boolean destroyLast) {
        params.log();
        if (destroyLast) runtime.stop();
        Analytics.setGameCode(params.getGameCode());
        runtime.startSession(params);
    }

    /**
     * Marks the view visible in the cache, resumes the RTC client and the stream, and schedules a
     * clipboard sync when clipboard support is on.
     */
    @Override
    public final void onResume() {
        Logger2.d(TAG, "onResume", hashCode());
        NApi.getIns().getCache().setGamingViewVisible(this, true);
        if (rtcClient != null) {
            rtcClient.resume();
        }
        runtime.resumeStream();
        if (clipboardHelper != null) clipboardHelper.scheduleSync();
    }

    /**
     * Pauses the RTC client, asks the runtime to schedule a timeout of 15000, and marks the view
     * hidden in the cache; onResume undoes the pause and the visibility.
     */
    @Override
    public final void onStop() {
        Logger2.d(TAG, "onStop", hashCode());
        if (rtcClient != null) {
            rtcClient.pause();
        }
        runtime.scheduleTimeout(15000);
        NApi.getIns().getCache().setGamingViewVisible(this, false);
    }

    /**
     * A non-zero code or a missing ticket is ignored; otherwise launch parameters are built from
     * the ticket and a session starts.
     */
    @Override
    public void onTicket(int code, TicketResponse data) {
        if (code != 0 || data == null) return;
        runtime.startSession(GameLaunchParams.createFromTicket(data));
        Logger2.i(TAG, "gaming mRuntime.start");
    }

    /**
     * The callback is handed to the runtime's restartWithCallback; the view itself does no
     * teardown here.
     */
    @Override
    public void quitGame(Runnable onQuitGame) {
        Logger2.i(TAG, "quitGame:" + onQuitGame);
        runtime.restartWithCallback(onQuitGame);
    }

    @Override
    public void setGameDelegate(IGamingDelegate delegate) {
        Logger2.i(TAG, "setGameDelegate:" + delegate);
        this.delegate = delegate;
    }

    /**
     * The stats callback goes straight to the runtime's controller; the view keeps no reference to
     * it.
     */
    @Override
    public void setStateCallback(OnStatsCallback cb) {
        Logger2.i(TAG, "setStateCallback:" + cb);
        runtime.getController().setStatsCallback(cb);
    }
}
