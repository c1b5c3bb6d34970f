/*
 * Checks what this user already has on the server (a game playing, a queue entry or an issued
 * ticket) before a new launch. It uses the state cached by GlobalPushManager's config store. If
 * that store is not initialized, or the cached game is the target and is exiting, it fetches game
 * status over HTTP first and then runs the same check. A running session or a valid ticket for the
 * same game ends the task in SUCCESS with a ready ticket. Entries for another game are torn down
 * and the task moves on, while an exiting session or a failed fetch ends in FAIL.
 */
package com.quavino.gaming.core.launcherv2.handler;

import com.quavino.android.enhance.network.SimpleHttp;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.TicketResponse;
import com.quavino.gaming.core.launcherv2.LauncherCache;
import com.quavino.gaming.core.launcherv2.OpenTask;
import com.quavino.gaming.core.launcherv2.OpenTaskStatus;
import com.quavino.inner.core.push.data.DataGamesPlaying;
import com.quavino.inner.core.push.data.DataQueueStatus;
import com.quavino.inner.core.push.data.DataTicket;
import com.quavino.inner.core.push.data.LockDetail;
import com.quavino.inner.core.push.data.RequestDequeue;
import com.quavino.inner.core.push.data.RequestDestroyTicket;
import com.zy16163.cloudphone.core.AbstractDeleteRequest;
import com.zy16163.cloudphone.core.GlobalPushManager;
import com.zy16163.cloudphone.core.HandlerResult;
import com.zy16163.cloudphone.core.Logger2;

import org.json.JSONObject;

public class CheckQueueGameStatusHandler extends ILauncherHandler {
    public HandlerResult handle(LauncherCache cache, OpenTask task) {
        if (task.isAbortByUser()) {
            return abortTask(task);
        }
        final HandlerResult result = new HandlerResult();
        // An exiting game is refetched over HTTP rather than failed straight away.
        // checkGamingStatus then fails with 9023 only if the status it reads after the fetch still
        // shows the game exiting.
        if (GlobalPushManager.getConfigStore().isInitialized()) {
            if (!isGameQuitting(task)) {
                checkGamingStatus(task, result);
            } else {
                httpHandle(task, result);
            }
        } else {
            Logger2.info("Launcher", "acquireGameStatus not ready waiting");
            httpHandle(task, result);
        }
        return result;
    }

    private boolean isGameQuitting(OpenTask task) {
        DataGamesPlaying gamePlaying = GlobalPushManager.getConfigStore().getPlayingLiveData().getValue();
        // Only the target game counts; an exiting session for another game is not treated as
        // quitting here.
        if (gamePlaying != null && task.getGameCode().equals(gamePlaying.gameCode)) {
            boolean isExiting = gamePlaying.isExiting();
            Logger2.infoArgs("Launcher", "isPushCacheExiting", isExiting);
            return isExiting;
        }
        return false;
    }

    /**
     * Checks in a fixed priority: a playing game first, then a queue entry, then a ticket. Only
     * the first kind present is acted on.
     */
    public void checkGamingStatus(OpenTask task, HandlerResult result) {
        DataGamesPlaying gamePlaying = GlobalPushManager.getConfigStore().getPlayingLiveData().getValue();
        if (gamePlaying != null) {
            if (task.getGameCode().equals(gamePlaying.gameCode)) {
                if (gamePlaying.isExiting()) {
                    Logger2.error("Launcher", "game quiting, abort start game process");
                    task.ret.code = 9023;
                    task.ret.msg = "游戏退出中，请稍后重试";
                    task.process.onStatusChange(task, OpenTaskStatus.FAIL);
                    result.finish(task);
                } else {
                    Logger2.infoArgs("Launcher", "start exist-game from push", task.getGameCode());
                    // Resumes the running session by building a ticket from the pushed data
                    // instead of requesting a new one. gameCode is taken from the task, which
                    // equals the pushed code in this branch.
                    TicketResponse ticket = new TicketResponse();
                    ticket.gatewayUrl = gamePlaying.gatewayUrl;
                    ticket.gameType = gamePlaying.gameType;
                    ticket.region = gamePlaying.region;
                    ticket.regionName = gamePlaying.regionName;
                    ticket.gameCode = task.getGameCode();
                    if (gamePlaying.lockDetail != null) {
                        ticket.lockDetail = new LockDetail();
                        ticket.lockDetail.width = gamePlaying.lockDetail.width;
                        ticket.lockDetail.height = gamePlaying.lockDetail.height;
                    }
                    // lastWidth is copied only when the pushed params carry a width; otherwise the
                    // ticket keeps its default.
                    if (gamePlaying.params != null && gamePlaying.params.getWidth() != null) {
                        ticket.lastWidth = gamePlaying.params.getWidth();
                    }
                    ticket.playId = gamePlaying.playId;
                    task.ret.ticket = ticket;
                    // Quality and fps follow the new request, not the running session.
                    ticket.setQuality(task.req.preferredQuality, task.req.maxQuality);
                    task.ret.ticket.fps = task.req.preferredFps;
                    task.ret.code = 0;
                    task.ret.msg = "";
                    task.process.onStatusChange(task, OpenTaskStatus.SUCCESS);
                    result.finish(task);
                }
            } else {
                // Another game is still playing, so a DELETE for its games-playing entry is sent
                // without waiting for the reply, and the launch carries on at once.
                final String url = NApi.getIns().getConfig().getApi() + "/api/v2/users/@me/games-playing/" + gamePlaying.gameCode;
                new AbstractDeleteRequest<SimpleHttp.Response>(url) {

                }.send();
                result.next(task);
            }
        } else {
            DataQueueStatus queue = GlobalPushManager.getConfigStore().getQueueLiveData().getValue();
            if (queue != null) {
                // A queue entry for another game is dropped by pushing a dequeue request. A queue
                // entry for this same game is left in place, and the task moves on in both cases.
                if (!task.getGameCode().equals(queue.gameCode)) {
                    GlobalPushManager.dispatchMessage(new RequestDequeue().toString());
                }
                result.next(task);
            } else {
                DataTicket ticket = GlobalPushManager.getConfigStore().getTicketLiveData().getValue();
                if (ticket != null) {
                    // Only a valid ticket is used or destroyed; an invalid one is ignored and the
                    // task moves on.
                    if (ticket.isValidTicket()) {
                        if (task.getGameCode().equals(ticket.gameCode)) {
                            task.ret.ticket = new TicketResponse().copy(ticket);
                            task.ret.ticket.setQuality(task.req.preferredQuality, task.req.maxQuality);
                            task.ret.ticket.fps = task.req.preferredFps;
                            task.ret.code = 0;
                            task.ret.msg = "";
                            task.process.onStatusChange(task, OpenTaskStatus.SUCCESS);
                            result.finish(task);
                            return;
                        } else {
                            GlobalPushManager.dispatchMessage(new RequestDestroyTicket().toString());
                        }
                    }
                }
                result.next(task);
            }
        }
    }

    private void continueCheckGamingStatus(OpenTask openTask, HandlerResult result) {
        checkGamingStatus(openTask, result);
    }

    public void httpHandle(OpenTask openTask, HandlerResult result) {
        // On success the check runs again on whatever the store then holds. On failure the task
        // ends with the server's code and message.
        GlobalPushManager.getConfigStore().fetchGameStatus(
                () -> continueCheckGamingStatus(openTask, result),
                (code, msg, data) -> onGameStatusFailed(openTask, result, code, msg, data)
        );
    }

    private static void onGameStatusFailed(OpenTask openTask, HandlerResult result, int code, String msg, JSONObject data) {
        Logger2.error("Launcher", "acquireGameStatus failed");
        openTask.ret.code = code;
        openTask.ret.msg = msg;
        openTask.process.onStatusChange(openTask, OpenTaskStatus.FAIL);
        result.finish(openTask);
    }

}
