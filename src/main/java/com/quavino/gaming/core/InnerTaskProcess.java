/*
 * Drives the UI side of a game-open task. As the task reports status changes, it sweeps start
 * progress for the callback, creates or reuses a GamingView or PcGamingView in the container at
 * INIT, and at SUCCESS hands the ticket to that view and returns the view through the callback.
 * FAIL, an invalid container, and a detach without a prior result each report the failure and
 * destroy the view. Each of these paths calls reset, which drops the callback, container and view,
 * so later status changes and onDetach report nothing further.
 */
package com.quavino.gaming.core;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.quavino.gaming.api.IGamingView;
import com.quavino.gaming.api.IInnerStartGameCallback;
import com.quavino.gaming.core.launcherv2.OpenTask;
import com.quavino.gaming.core.launcherv2.OpenTaskStatus;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.NetworkDetector;
import com.zy16163.cloudphone.core.ActivityUtils;
import com.zy16163.cloudphone.core.EnhanceContext;
import com.zy16163.cloudphone.core.ViewIds2;
import com.zy16163.cloudphone.core.ActivityStateUtils;

import java.util.HashMap;

public class InnerTaskProcess extends OpenTask.TaskProcess {
    private static final String TAG = "Launcher";
    /**
     * Cleared by reset after a final result; onStatusChange and dispatchProgress do nothing once
     * it is null.
     */
    IInnerStartGameCallback callback;
    ViewGroup container;
    private IGamingView gamingView;
    /**
     * Only one progress sweep runs at a time; starting a new one cancels the previous one.
     */
    private CountDownTimer progressTimer;

    public InnerTaskProcess(ViewGroup container, IInnerStartGameCallback callback) {
        this.callback = callback;
        this.container = container;
    }

    /**
     * Returns a view matching the game type. An existing view of that type under the gaming view
     * id is resumed and reused; any other view under that id is force-destroyed and removed, and a
     * new view is inserted at index 0 with MATCH_PARENT size. Returns null once reset has cleared
     * the container.
     */
    private IGamingView obtainGamingView(boolean isPcGame) {
        if (container == null) return null;
        View lastView = container.findViewById(ViewIds2.GAMING_VIEW);
        if (isPcGame) {
            if (lastView instanceof PcGamingView) {
                Logger2.d(TAG, "reused view", lastView);
                ((PcGamingView) lastView).onResume();
                return (PcGamingView) lastView;
            }
        } else {
            if (lastView instanceof GamingView) {
                Logger2.d(TAG, "reused view", lastView);
                ((GamingView) lastView).onResume();
                return (GamingView) lastView;
            }
        }
        if (lastView != null) {
            // When the old view is an IGamingView it is stored, so destroyGamingView can destroy
            // it before removal.
            if (lastView instanceof IGamingView) gamingView = (IGamingView) lastView;
            destroyGamingView(true);
            container.removeView(lastView);
            Logger2.d(TAG, "clean last view", lastView);
        }
        if (isPcGame) {
            PcGamingView view = new PcGamingView(container.getContext());
            gamingView = view;
            container.addView(view, 0, new ViewGroup.LayoutParams(-1, -1));
            Logger2.d(TAG, "create view", view);
            return view;
        } else {
            GamingView view = new GamingView(container.getContext());
            gamingView = view;
            container.addView(view, 0, new ViewGroup.LayoutParams(-1, -1));
            Logger2.d(TAG, "create view", view);
            return view;
        }
    }

    private void reset() {
        callback = null;
        container = null;
        gamingView = null;
    }

    /**
     * Reports the code together with the task's game code, its result message and a start_game
     * scene.
     */
    private void reportError(OpenTask task, int code) {
        HashMap<String, Object> extData = new HashMap<>();
        extData.put("game_code", task.req.gameCode);
        extData.put("errmsg", task.ret.msg);
        extData.put("scene", "start_game");
        EnhanceContext.getInstance().report(code, extData);
    }

    private void reportFailure(OpenTask task) {
        reportError(task, task.ret.code);
    }

    /**
     * A callback is still set here only when no final result was delivered, so the failure is
     * reported and the callback gets the task's code with no view. A non-zero code forces the
     * view's destruction; with code 0 the view is kept while its activity is alive.
     */
    @Override
    public void onDetach(OpenTask task) {
        Logger2.d(TAG, "onDetach", task, callback);
        if (callback != null) {
            reportFailure(task);
            callback.onStart(task.ret.code, task.ret.msg, null, null);
        }
        destroyGamingView(task.ret.code != 0);
        reset();
    }

    /**
     * Maps each status to progress: INIT sweeps 0 to 10 over 3000 ms, bandwidth detection 10 to 50
     * and latency detection 50 to 70 over the detector's timeouts, pending ticket 70 to 99; cloud
     * PC startup jumps to 99, success to 100, and queuing and failure to 0.
     */
    private void dispatchProgress(OpenTaskStatus next) {
        if (callback == null) return;
        switch (next) {
            case INIT:
                startProgressTimer(next, 3000, 0, 10);
                break;
            case BANDWIDTH_DETECTING:
                startProgressTimer(next, (int) NetworkDetector.instance.getResult().getBandwidthTimeout(), 10, 50);
                break;
            case LATENCY_DETECTING:
                startProgressTimer(next, NetworkDetector.instance.getResult().getLatencyTimeout(), 50, 70);
                break;
            case PENDING_TICKET:
                startProgressTimer(next, 3000, 70, 99);
                break;
            case CLOUD_PC_STARTUP:
                callback.onStartProgress(next, 99);
                break;
            case SUCCESS:
                callback.onStartProgress(next, 100);
                break;
            case QUEUING:
            case FAIL:
                callback.onStartProgress(next, 0);
                break;
        }
    }

    /**
     * Skips zero durations and empty ranges. Ticks every 100 ms and maps elapsed time linearly
     * onto min..max; example: duration 3000, range 0 to 10 and 1500 ms left give 0 + 1500 * 10 /
     * 3000 = 5.
     */
    private void startProgressTimer(OpenTaskStatus status, int duration, int min, int max) {
        if (duration == 0 || max <= min) return;
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onFinish() {
                // Drops the reference once the sweep has ended.
                progressTimer = null;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                int progress = min + (int) (duration - millisUntilFinished) * (max - min) / duration;
                if (callback != null) {
                    callback.onStartProgress(status, progress);
                }
            }
        }.start();
    }

    /**
     * With destroyForce the view is always destroyed. Otherwise it is destroyed only when its
     * activity is no longer alive, and while the activity lives the view and the field are both
     * kept.
     */
    private void destroyGamingView(boolean destroyForce) {
        if (gamingView == null) return;
        Activity activity = ActivityUtils.getActivity(container);
        if (destroyForce) {
            if (gamingView != null) {
                gamingView.onDestroy();
            }
        } else {
            if (ActivityStateUtils.isAlive(activity)) return;
            if (gamingView != null) {
                gamingView.onDestroy();
            }
        }
        gamingView = null;
    }

    /**
     * Ignored once reset has cleared the callback; progress is dispatched before the status itself
     * is handled.
     */
    @Override
    public void onStatusChange(OpenTask task, OpenTaskStatus next) {
        Logger2.d(TAG, "onStatusChange", next, task);
        if (callback == null) return;
        dispatchProgress(next);
        if (next == OpenTaskStatus.INIT) {
            // Creates the view early so it exists while detection and ticketing run; SUCCESS later
            // reuses it.
            obtainGamingView(task.req.isPcGame());
            return;
        }
        if (next == OpenTaskStatus.FAIL) {
            Logger2.d(TAG, next, task.ret);
            reportFailure(task);
            callback.onStart(task.ret.code, task.ret.msg, null, task.ret.data);
            // Failure forces destruction and reset, so the later onDetach reports nothing.
            destroyGamingView(true);
            reset();
            return;
        }
        if (next == OpenTaskStatus.QUEUING) {
            // Queue info goes to the callback and the task stays open.
            callback.onQueuing(task.process.queueInfo);
            return;
        }

        if (next != OpenTaskStatus.SUCCESS) return;
        // Normally reuses the view created at INIT, resuming it.
        IGamingView view = obtainGamingView(task.req.isPcGame());

        // A missing view or a dead activity is reported as 9014 with no view returned, and any
        // tracked view is destroyed.
        if (view == null || isContainerInvalid()) {
            Logger2.d(TAG, "isContainerNotValid", container);
            reportError(task, 9014);
            callback.onStart(9014, "参数错误，页面已被销毁", null, null);
            if (gamingView != null) gamingView.onDestroy();
            reset();
            return;
        }
        // The ticket takes the request's long and short sides as its width and height before the
        // view starts the session from it.
        TicketResponse ticket = task.ret.ticket;
        if (ticket != null) {
            ticket.ticketWidth = task.req.getLongSide();
            ticket.ticketHeight = task.req.getShortSide();
        }
        view.onTicket(task.ret.code, task.ret.ticket);
        callback.onStart(task.ret.code, task.ret.msg, view, null);
        // Resetting after success keeps onDetach from reporting a failure.
        reset();
    }

    private boolean isContainerInvalid() {
        Activity activity = ActivityUtils.getActivity(container);
        if (!ActivityStateUtils.isAlive(activity)) {
            Logger2.d(TAG, "mContainerView is destroy", container, activity);
            return true;
        }
        return false;
    }
}
