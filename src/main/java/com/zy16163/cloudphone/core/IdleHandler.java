/*
 * Tracks user inactivity during a game session and tells an IdleListener when a warning is due and
 * when the session should end. start loads the per-game timeouts. tipTask then re-checks the time
 * since lastActiveTime, and after idleTipTime without input it arms quitTask to fire quitTime
 * later. onUserActive resets the clock and cancels a pending quit. All work runs through one
 * main-looper Handler, and the running flag gates both tasks and every notification.
 */
package com.zy16163.cloudphone.core;

import kotlin.jvm.internal.Intrinsics;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.handler.IIdleHandler;
import com.quavino.gaming.hex.GameLaunchParams;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.StatusResponse;

import org.json.JSONObject;

public final class IdleHandler implements IIdleHandler {

    private final static String TAG = "UserIdleHandler";

    /**
     * Static, so timeouts loaded for one game stay in effect for every instance; the default is 8
     * minutes, or 480000 ms.
     */
    private static long idleTipTime = 1000 * 60 * 8;

    private static long quitTime = 1000 * 60 * 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled;
    private boolean registered;
    private IdleListener listener;
    private boolean showingTip;
    private boolean running;
    private long lastActiveTime;

    /**
     * Set to false on the non-PaaS PC path, which stops later starts from rescheduling checks.
     */
    private boolean restartOnActive = true;

    private final Runnable tipTask = new Runnable() {
        @Override
        public void run() {
            // Example with the defaults: input last seen 300000 ms ago gives nextCheck 180000, so
            // the next check runs three minutes later.
            long elapsed = SystemClock.uptimeMillis() - lastActiveTime;
            long nextCheck = idleTipTime - elapsed;
            Logger2.d(TAG, "idleTipTime " + idleTipTime + "ms, " +
                    "elapsed:" + elapsed + "ms, "
                    + ",nextCheck:" + nextCheck + "ms, running:" + running);

            if (!running) {
                return;
            }

            // The quit timer is armed only when entering the tip state; later checks while
            // showingTip is still true leave it as it is.
            if (nextCheck <= 0 && !showingTip) {
                handler.removeCallbacks(quitTask);
                // tipTimeout, showingTip
                handler.postDelayed(quitTask, quitTime);
                notifyListener();
            }
            showingTip = nextCheck <= 0;
            scheduleCheck(nextCheck);
        }
    };

    private void scheduleCheck(long delay) {
        handler.removeCallbacks(tipTask);
        // A non-positive delay means the tip has already timed out, so the next check waits a full
        // idleTipTime.
        handler.postDelayed(tipTask, delay <= 0 ? idleTipTime : delay);
    }

    private final Runnable quitTask = new Runnable() {
        @Override
        public final void run() {
            Logger2.d(TAG, "execute idle quit task, showing tip:" + showingTip);
            if (!running) {
                return;
            }
            // After a quit, showingTip is false, so further user activity no longer triggers a
            // notification from onUserActive.
            showingTip = false;
            notifyListener();
        }
    };

    public final void start(GameRuntime runtime) {
        Intrinsics.checkNotNullParameter(runtime, "runtime");
        // The config flag is read again on every start. When it is off, nothing is scheduled and
        // destroy also does nothing.
        enabled = NApi.getIns().getConfig().ENABLE_USER_IDLE_CHECK;
        if (!enabled) {
            return;
        }
        destroy();
        GameLaunchParams task = runtime.getGameInfo();
        if (task == null) {
            return;
        }
        String gameCode = task.gameCode;
        if (gameCode != null) {
            GameLaunchParams currentTask = runtime.getGameInfo();
            boolean pcMode = currentTask != null ? currentTask.pc : false;
            onUserActive();
            running = true;
            // registered stays true after the first start, so later starts skip the status request
            // and reuse the static timeouts.
            if (registered) {
                // just reset check
                if (restartOnActive) {
                    scheduleCheck(0);
                    notifyListener();
                }
            } else {
                registered = true;
                ResourceManager.getInstance().load(gameCode, StatusResponse.class, new SuccessCallback<StatusResponse>() {

                    @Override
                    public final void onSuccess(StatusResponse it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        if (!ApiGetter.isPaasApi() && !it.noInputDetect && pcMode) {
                            Logger2.d(TAG, "non pass api, not open noInputDetect, return");
                            IdleHandler.this.restartOnActive = false;
                            return;
                        }
                        // Durations arrive in seconds and are floored at one second; for example,
                        // noOpDuration1 of 0 gives 1000 ms and 300 gives 300000 ms.
                        idleTipTime = Math.max(it.noOpDuration1 * 1000L, 1000L);
                        quitTime = Math.max(it.noOpDuration2 * 1000L, 1000L);
                        Logger2.d(TAG, "GameDetails got, tip:" + idleTipTime + ", quit:" + quitTime);

                        scheduleCheck(0);
                        notifyListener();
                    }
                }, new ResponseListener() {

                    @Override
                    public final void onResponse(int code, String errMsg, JSONObject resultJson) {
                        // On a failed request the existing timeouts are kept. On the non-PaaS PC
                        // path, however, no check is scheduled.
                        if (!ApiGetter.isPaasApi() && pcMode) {
                            IdleHandler.this.restartOnActive = false;
                            return;
                        }
                        scheduleCheck(0);
                        notifyListener();
                    }
                });
            }
        }
    }

    private void notifyListener() {
        if (!running) {
            return;
        }
        IdleListener callback = listener;
        if (callback != null) {
            // With the defaults, total is 480000 + 120000 = 600000 ms.
            long total = quitTime + idleTipTime;
            Logger2.d(TAG, "sync," + "total:" + total + "ms,"
                    + "elapsed:" + (SystemClock.uptimeMillis() - lastActiveTime) + "ms, callback:" + callback);
            callback.onIdleCheck(total, idleTipTime, lastActiveTime);
        }
    }

    public final void destroy() {
        if (!enabled) {
            return;
        }
        showingTip = false;
        running = false;
        handler.removeCallbacks(tipTask);
        handler.removeCallbacks(quitTask);
        Logger2.d(TAG, "destroy");
    }

    public final void onUserActive() {
        // Only the timestamp is updated here; the pending tipTask is not moved, and it recomputes
        // its delay from lastActiveTime when it fires.
        lastActiveTime = SystemClock.uptimeMillis();
        if (!running) {
            return;
        }
        if (showingTip) {
            showingTip = false;
            handler.removeCallbacks(quitTask);
            notifyListener();
        }
    }

    @Override
    public void setIdleLister(IdleListener idleListener) {
        listener = idleListener;
    }
}
