/*
 * Hosts one cloud-game session inside a FrameLayout. Construction inflates the layout, builds the
 * RtcClient and its video view, and wires them into the GameRuntime and the video and device
 * handlers. Every input event reaching the view marks the idle handler active and is then passed
 * to the embedded PcInputView. Session events arrive over the EventBus only between
 * onAttachedToWindow and onDetachedFromWindow, and are relayed to the IGamingDelegate. A stored
 * error suppresses the close report that follows it, and a finished-loading event clears it again.
 * Lifecycle calls are forwarded to rtcClient and runtime, and a launch starts from either
 * onRequest (ready params) or onTicket (a ticket).
 */
package com.quavino.gaming.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.quavino.gaming.api.IGamingDelegate;
import com.quavino.gaming.api.IGamingView;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.handler.IBusinessHandler;
import com.quavino.gaming.api.handler.ICloudDeviceHandler;
import com.quavino.gaming.api.handler.IDeviceHandler;
import com.quavino.gaming.api.handler.IIdleHandler;
import com.quavino.gaming.api.handler.IPcInputHandler;
import com.quavino.gaming.core.handler.CloudDeviceHandler;
import com.quavino.gaming.core.handler.DeviceHandler;
import com.quavino.gaming.core.handler.VideoHandler;
import com.quavino.gaming.hex.CloseMessage;
import com.quavino.gaming.hex.DeviceInfo2;
import com.quavino.gaming.hex.ErrorEvent;
import com.quavino.gaming.hex.EventCommand;
import com.quavino.gaming.hex.GameLaunchParams;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.LoadingGate;
import com.quavino.gaming.hex.RuntimeFactory;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.ActivityUtils;
import com.zy16163.cloudphone.core.Analytics;
import com.zy16163.cloudphone.core.DialogEvent;
import com.zy16163.cloudphone.core.EnhanceContext;
import com.zy16163.cloudphone.core.EventSubscribe;
import com.zy16163.cloudphone.core.IdleHandler;
import com.zy16163.cloudphone.core.LayoutIds;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.RtcClient;
import com.zy16163.cloudphone.core.ViewIds2;

import java.util.HashMap;

/**
 * 游戏核心类，游戏窗口由此类控制
 */
public class PcGamingView extends FrameLayout implements IGamingView {

    /**
     * Resolved once in initView from the view's context and may be null; when null, the
     * keep-screen-on flag and music volume stream are never set, and onDestroy has no flag to
     * clear.
     */
    private Activity activity;
    /**
     * 当前屏幕方向
     */
    private int orientation = -1;

    /**
     * Holds the last non-ignorable error from the on_error handler; while it is non-null, the
     * on_close handler reports nothing, so one failure reaches the delegate only once; reset to
     * null when a loading event with loading false arrives.
     */
    private ErrorEvent error = null;

    /**
     * 游戏核心接口对象
     */
    protected RtcClient rtcClient;
    /**
     * Created once per view; onRequest and onTicket start it with launch params, onStop schedules
     * its stop, onResume resumes it and onDestroy destroys it.
     */
    private final GameRuntime runtime = RuntimeFactory.create();
    /**
     * 游戏回调对象
     */
    private IGamingDelegate delegate;
    /**
     * 游戏输入处理窗口
     */
    private PcInputView inputView;
    /**
     * Receives inputView and runtime in initView; quality and fps are applied when loading
     * finishes or on a VideoChangeEvent.
     */
    private final VideoHandler video = new VideoHandler();
    private final DeviceHandler device = new DeviceHandler();

    private final CloudDeviceHandler cloudDevice = new CloudDeviceHandler();
    /**
     * Shared with inputView; each dispatched input event calls onActive, and it is started with
     * the runtime when loading finishes and stopped in onDestroy.
     */
    private final IdleHandler idleHandler = new IdleHandler();
    /**
     * Attached and detached together with the window, and fed the queueing flag from every loading
     * event.
     */
    private final LoadingGate loadingState = new LoadingGate();

    /**
     * Each constructor runs initView after the superclass, so the view is fully wired whether
     * created in code or inflated from XML.
     */
    public PcGamingView(Context context) {
        super(context);
        initView();
    }

    public PcGamingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PcGamingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Order matters: inputView must exist before video.init, rtcClient must exist before its view
     * is created and before runtime.attachRtcClient, setOrientation needs rtcClient to switch
     * layout mode, and device.init comes last with the ready rtcClient.
     */
    private void initView() {
        setId(ViewIds2.pc_gaming_view);
        if (delegate != null) {
            delegate.onLoading(true);
        }
        NApi.getIns().getCache().cacheGamingView(this);
        activity = ActivityUtils.getActivity(this);
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        Logger2.logArgs("PcGamingView", "onCreateView", this.hashCode());
        RtcConfig.configRtcApi();

        // Inflated with attachToRoot false so children can be looked up and configured first; the
        // whole tree is added to this view only at the addView call below.
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.pc_gaming_layout, this, false);
        inputView = view.findViewById(ViewIds2.pc_input_view);
        inputView.setIdleHandler(idleHandler);
        rtcClient = new RtcClient();
        rtcClient.enableSdpSwitch();
        ConstraintLayout parent = view.findViewById(ViewIds2.rtc_container);
        View rtcView = rtcClient.createView(activity, parent);
        RtcConfig.onEnterGame(rtcView);
        runtime.attachRtcClient(rtcClient);
        video.init(inputView, runtime);
        // Applies the current configuration's orientation; because the field starts at -1, this
        // first call always differs and always records a value.
        if (getContext() != null) {
            setOrientation(getContext().getResources().getConfiguration().orientation);
        }
        addView(view);
        device.init(this, rtcClient);
    }

    /**
     * Region, region name and device type are added only when launch params exist, otherwise an
     * empty map is reported; the "gw_error" event is then tracked and analytics flushed so it is
     * sent at once.
     */
    private void reportError(int errorCode) {
        HashMap<String, String> map = new HashMap<>();
        if (runtime.getParams() != null) {
            map.put("region", runtime.getParams().region);
            map.put("region_name", runtime.getParams().regionName);
            map.put("device_type", DeviceInfo2.getDeviceType());
        }
        EnhanceContext.getInstance().reportError(errorCode, map);
        Analytics.track("gw_error");
        Analytics.flush();
    }

    /**
     * Acts only on a change: landscape sets portrait mode false, portrait sets it true, and both
     * reapply the ratio layout. Example: field -1, landscape arrives, so setPortraitMode(false),
     * applyRatioLayout, field becomes landscape; a second landscape call does nothing. Other
     * values, or a null rtcClient, only record the value.
     */
    private void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && rtcClient != null) {
                rtcClient.setPortraitMode(false);
                rtcClient.applyRatioLayout();
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT && rtcClient != null) {
                rtcClient.setPortraitMode(true);
                rtcClient.applyRatioLayout();
            }
            this.orientation = orientation;
        }
    }

    /**
     * 处理鼠标捕获模式
     *
     * @param event The motion event.
     */
    @Override
    public boolean dispatchCapturedPointerEvent(MotionEvent event) {
        // The dispatch overrides share one rule: without inputView the event is not handled
        // (false); otherwise idle activity is marked before forwarding, so any input restarts the
        // idle count.
        if (NApi.getIns().IS_DEV) Logger2.log("PcGamingView", "dispatchCapturedPointerEvent" + event);
        if (inputView == null) {
            return false;
        }
        idleHandler.onActive();
        return inputView.dispatchCapturedPointerEvent(event);
    }

    /**
     * 处理其他通用的事件
     *
     * @param event he motion event being dispatched.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (NApi.getIns().IS_DEV) Logger2.log("PcGamingView", "dispatchGenericMotionEvent" + event);
        if (inputView == null) {
            return false;
        }
        idleHandler.onActive();
        return inputView.dispatchGenericMotionEvent(event);
    }

    /**
     * 处理物理按键事件
     *
     * @param event The key event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (NApi.getIns().IS_DEV) Logger2.log("PcGamingView", "dispatchKeyEvent" + event);
        if (inputView == null) {
            return false;
        }
        idleHandler.onActive();
        return inputView.dispatchKeyEvent(event);
    }

    /**
     * 处理触摸输入
     *
     * @param ev The motion event being dispatched.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same forwarding as the other dispatch methods, but without the dev-mode log.
        if (inputView == null) {
            return false;
        }
        idleHandler.onActive();
        return inputView.dispatchTouchEvent(ev);
    }

    @Override
    public final GameRuntime get() {
        return runtime;
    }

    @Override
    public IBusinessHandler getBusiness() {
        if (inputView == null) {
            return null;
        }
        return inputView.getHandleBusiness();
    }

    @Override
    public ICloudDeviceHandler getCloudDevice() {
        return cloudDevice;
    }

    @Override
    public IGamingDelegate getDelegate() {
        return delegate;
    }

    @Override
    public IDeviceHandler getDevice() {
        return device;
    }

    /**
     * 获取游戏ID
     *
     * @return 游戏ID
     */
    @Override
    public String getGameCode() {
        // Never returns null: missing params or a null gameCode both give an empty string.
        return runtime.getParams() == null ? "" : runtime.getParams().gameCode == null ? "" : runtime.getParams().gameCode;
    }

    @Override
    public IIdleHandler getIdle() {
        return idleHandler;
    }

    @Override
    public IPcInputHandler getInput() {
        return inputView.getInput();
    }

    /**
     * 获取申请游戏的票据
     *
     * @return 票据
     */
    @Override
    public String getPlayId() {
        // Same null rule as getGameCode: missing params or playId give an empty string.
        return runtime.getParams() == null ? "" : runtime.getParams().playId == null ? "" : runtime.getParams().playId;
    }

    /**
     * 获取RTC客户端
     *
     * @return RTC客户端
     */
    @Override
    public RtcClient getRTCClient() {
        return rtcClient;
    }

    /**
     * 获取当前用户ID
     *
     * @return 用户标志
     */
    @Override
    public String getUserId() {
        // Read from the NApi account on each call, not cached here.
        return NApi.getIns().getAccount().uid;
    }

    @Override
    public VideoHandler getVideo() {
        return video;
    }

    /**
     * 获取视图
     *
     * @return 视图
     */
    @Override
    public View getView() {
        // Returns this view itself so the host can place it in its own layout.
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onAttachedToWindow() {
        // Registering here is what lets the @EventSubscribe handlers below receive events;
        // onDetachedFromWindow undoes both steps.
        super.onAttachedToWindow();
        Logger2.logArgs("PcGamingView", "onAttachedToWindow", this.hashCode());
        EventBus.def.register(this);
        loadingState.attach();
    }

    @EventSubscribe(value = "VideoChangeEvent")
    @Keep
    void on(VideoHandler.VideoChangeEvent event) {
        // Video change requests are ignored until launch params exist.
        if (runtime.getParams() == null) {
            return;
        }
        video.onChange(event.quality, event.fps);
    }

    /**
     * 视频连接关闭事件
     */
    @EventSubscribe(value = "on_close")
    @Keep
    void on(CloseMessage e) {
        // Dropped when there is no delegate or when an error was already reported. A code of 0
        // still reaches the delegate but is not reported as an error; any other code is also
        // reported. Posting PadType.HIDE hides the virtual pad afterwards.
        Logger2.error("PcGamingView", "onClose", e.code, error);
        if (delegate == null) return;

        if (error != null) {
            return;
        }
        delegate.onError(e.code, e.reason, this);
        if (e.code != 0) {
            reportError(e.code);
        }
        EventBus.def.post(IPcInputHandler.PadType.HIDE);
    }

    /**
     * 视频连接错误事件
     */
    @EventSubscribe(value = "on_error")
    @Keep
    void on(ErrorEvent error) {
        // Ignorable errors return before being stored, so a later close event is still reported.
        Logger2.error("PcGamingView", "onError", error.errorMessage, error.errorCode);
        if (delegate == null) return;
        // 部分错误可忽略
        if (error.isIgnoreAble()) {
            return;
        }
        this.error = error;
        delegate.onError(error.errorCode, error.errorMessage, this);
        reportError(error.errorCode);
        EventBus.def.post(IPcInputHandler.PadType.HIDE);
    }

    /**
     * 视频连接事件
     */
    @EventSubscribe(value = "on_event")
    @Keep
    void on(EventCommand e) {
        // Passes the event name and JSON to the delegate unchanged; dropped when no delegate is
        // set.
        Logger2.logArgs("PcGamingView", "onEvent", e.eventName);
        if (this.delegate == null) {
            return;
        }
        delegate.onEvent(e.eventName, e.eventJson);
    }

    @EventSubscribe(value = "loading")
    @Keep
    public void on(LoadingGate.LoadingEvent log) {
        // The queueing flag and the error reset run before the attached and delegate checks, so
        // they apply even while detached or with no delegate.
        Logger2.log("PcGamingView", "onLoading" + log.loading);
        loadingState.setQueueing(log.loading);
        if (!log.loading) {
            this.error = null;
        }
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        if (delegate == null) {
            return;
        }
        delegate.onLoading(log.loading);
        // Only when loading ends and params exist: apply the launch quality and fps, flush
        // analytics, and start idle tracking against the runtime.
        if (!log.loading && runtime.getParams() != null) {
            video.onChange(runtime.getParams().quality, runtime.getParams().fps);
            Analytics.flush();
            idleHandler.start(runtime);
        }
    }

    @EventSubscribe(value = "dialog error")
    @Keep
    void on(DialogEvent dialog) {
        // Dialog errors are only logged, never forwarded to the delegate.
        Logger2.error("PcGamingView", "DialogEvent", dialog.getMessage());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-caches the view and updates the RTC layout mode for the new orientation.
        super.onConfigurationChanged(newConfig);
        NApi.getIns().getCache().cacheGamingView(this);
        setOrientation(newConfig.orientation);
    }

    @Override
    public final void onDestroy() {
        // Tears down runtime, screen flag, device handler and idle tracking, then flushes
        // analytics; EventBus unregistration happens separately in onDetachedFromWindow.
        Logger2.warn("PcGamingView", "onDestroy", this.hashCode());
        runtime.destroy();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        device.destroy();
        idleHandler.stop();
        Analytics.flush();
    }

    @Override
    public void onDetachedFromWindow() {
        // Mirrors onAttachedToWindow: unregisters from the EventBus, removes the view from the
        // NApi cache and detaches the loading gate.
        super.onDetachedFromWindow();
        Logger2.logArgs("PcGamingView", "onDetachedFromWindow", this.hashCode());
        EventBus.def.unregister(this);
        NApi.getIns().getCache().removeCache(this);
        loadingState.detach();
    }

    @Override
    public final void onPause() {
        Logger2.log("PcGamingView", "onPause");
    }

    @Override
    public void onRequest(GameLaunchParams params, boolean isFirst) {
        // Dev-only logging of gateway, region, device id and, when present, the sync devices
        // joined with commas.
        if (NApi.getIns().IS_DEV) {
            Logger2.log("_NApi_", "val gateway = \"" + (params.socketUrl) + "\"");
            Logger2.log("_NApi_", "val region = \"" + (params.region) + "\"");
            Logger2.log("_NApi_", "val deviceId = \"" + (params.deviceId) + "\"");
            if (params.syncDevices != null) {
                Logger2.log("_NApi_", "val sync_devices = \"" + TextUtils.join(",", params.syncDevices) + "\"");
            }
        }
        // On the first request the runtime is reset before analytics begin and start, so it starts
        // from a clean state; later requests reuse the current runtime state.
        if (isFirst)
            runtime.reset();
        Analytics.begin(params.gameCode);
        runtime.start(params);
    }

    @Override
    public final void onResume() {
        // Marks the view visible in the cache, then resumes the RTC client before the runtime.
        Logger2.log("PcGamingView", "onResume");
        NApi.getIns().getCache().setGamingViewVisible(this, true);
        if (rtcClient != null) {
            rtcClient.resume();
        }
        runtime.resume();
    }

    @Override
    public final void onStop() {
        // Stops the RTC client and marks the view hidden, but does not stop the runtime at once;
        // it passes 15000 to scheduleStop, and onResume later calls runtime.resume.
        Logger2.logArgs("PcGamingView", "onStop", this.hashCode());
        if (rtcClient != null) {
            rtcClient.stop();
        }
        runtime.scheduleStop(15000);
        NApi.getIns().getCache().setGamingViewVisible(this, false);
    }

    @Override
    public void onTicket(int ret, TicketResponse ticket) {
        // A nonzero result or a null ticket is ignored silently. Unlike onRequest, this path
        // neither resets the runtime nor calls Analytics.begin; params are built from the ticket
        // and passed straight to start.
        if (ret != 0 || ticket == null) {
            return;
        }
        if (NApi.getIns().IS_DEV) {
            Logger2.log("_NApi_", "val gateway = \"" + (ticket.gatewayUrl) + "\"");
            Logger2.log("_NApi_", "val region = \"" + (ticket.region) + "\"");
            Logger2.log("_NApi_", "val gameName = \"" + (ticket.gameName) + "\"");
            if (ticket.syncDevices != null) {
                Logger2.log("_NApi_", "val sync_devices = \"" + TextUtils.join(",", ticket.syncDevices) + "\"");
            }
        }
        GameLaunchParams params = GameLaunchParams.createFromTicket(ticket);
        runtime.start(params);
        Logger2.log("PcGamingView", "gaming mRuntime.start");
    }

    @Override
    public void quitGame(Runnable cb) {
        Logger2.log("PcGamingView", "quitGame" + cb);
        // The callback is handed to the runtime, which decides when to run it.
        runtime.quit(cb);
    }

    /**
     * 设置游戏回调
     *
     * @param delegate 游戏回调
     */
    @Override
    public void setGameDelegate(IGamingDelegate delegate) {
        Logger2.log("PcGamingView", "setGameDelegate" + delegate);
        // Every event handler checks this field, so events that arrive before a delegate is set
        // are dropped.
        this.delegate = delegate;
    }

    @Override
    public void setStateCallback(final IGamingView.OnStatsCallback cb) {
        Logger2.log("PcGamingView", "setStateCallback" + cb);
        // The callback is stored on the runtime's stats object; this view only passes it through.
        runtime.getStats().setCallback(cb);
    }

}
