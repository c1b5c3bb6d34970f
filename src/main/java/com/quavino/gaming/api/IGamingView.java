/*
 * Contract for one cloud-gaming session view. The host forwards its Activity lifecycle here:
 * resume, pause, stop, destroy and activity results. A session starts either from launch
 * parameters through onRequest or from a queued ticket through onTicket. The getters expose the
 * session's runtime, RTC client, ids and per-area handlers. Errors and events go out through the
 * delegate set with setGameDelegate, and stats samples go out through the OnStatsCallback set with
 * setStateCallback.
 */
package com.quavino.gaming.api;

import android.content.Intent;
import android.view.View;

import com.quavino.gaming.api.handler.IBusinessHandler;
import com.quavino.gaming.api.handler.ICloudDeviceHandler;
import com.quavino.gaming.api.handler.IDeviceHandler;
import com.quavino.gaming.api.handler.IIdleHandler;
import com.quavino.gaming.api.handler.IInputHandler;
import com.quavino.gaming.api.handler.IVideoHandler;
import com.quavino.gaming.core.TicketResponse;
import com.quavino.gaming.hex.GameLaunchParams;
import com.quavino.gaming.hex.GameRuntime;
import com.zy16163.cloudphone.core.RtcClient;

/**
 * 一个云游戏（云手机）会话的视图：持有会话运行时与各处理器，随宿主 Activity 的生命周期调用。
 */
public interface IGamingView {

    /** 会话运行状态（码率、丢包、延迟、帧率）的回调。 */
    interface OnStatsCallback {
        void onState(NStateData data);
    }

    GameRuntime get();

    IBusinessHandler getBusiness();

    ICloudDeviceHandler getCloudDevice();

    IGamingDelegate getDelegate();

    IDeviceHandler getDevice();

    String getGameCode();

    IIdleHandler getIdle();

    IInputHandler getInput();

    String getPlayId();

    RtcClient getRTCClient();

    String getUserId();

    IVideoHandler getVideo();

    /**
     * The Android view the host places in its layout to show the session.
     */
    View getView();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onPause();

    /** 以启动参数开始会话；destroyLast 为 true 时先结束当前会话。 */
    void onRequest(GameLaunchParams params, boolean destroyLast);

    void onResume();

    void onStop();

    /** 排队拿到游戏票据后开始会话；code 非 0 表示失败。 */
    void onTicket(int code, TicketResponse data);

    void quitGame(Runnable onQuitGame);

    void setGameDelegate(IGamingDelegate delegate);

    void setStateCallback(OnStatsCallback callback);
}
