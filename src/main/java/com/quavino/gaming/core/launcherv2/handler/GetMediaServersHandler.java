/*
 * Fetches the media servers for the game and drops the regions of four excluded kinds. The
 * remaining servers are stored in the LauncherCache, together with a network test method derived
 * from them, where LatencyHandler reads the list. An empty list after filtering fails the task
 * with 9020. A failed request fails it with the server's code, and code 1006 also triggers a
 * logout.
 */
package com.quavino.gaming.core.launcherv2.handler;

import com.quavino.gaming.api.NAccount;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.launcherv2.LauncherCache;
import com.quavino.gaming.core.launcherv2.MediaServerUtil;
import com.quavino.gaming.core.launcherv2.OpenTask;
import com.quavino.gaming.core.launcherv2.OpenTaskStatus;
import com.quavino.gaming.hex.RegionPingResult;
import com.zy16163.cloudphone.core.DeviceInfo2;
import com.quavino.paas.api.request.PlayRequest;
import com.zy16163.cloudphone.core.AbstractGetRequest;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.HandlerResult;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.ResponseListener;
import com.zy16163.cloudphone.core.SuccessCallback;

import java.util.Map;

import org.json.JSONObject;

public class GetMediaServersHandler extends ILauncherHandler {
    public HandlerResult handle(LauncherCache cache, OpenTask task) {
        if (task.isAbortByUser()) {
            return abortTask(task);
        }
        final HandlerResult result = new HandlerResult();
        Logger2.info("Launcher", "pending get media servers");
        requestMediaServers(task.req, servers -> onMediaServersLoaded(task, result, cache, servers),
                (code, msg, data) -> onMediaServersFailed(task, result, code, msg, data));
        return result;
    }

    private static void onMediaServersLoaded(OpenTask task, HandlerResult result, LauncherCache cache, RegionPingResult.RegionPingResultList mediaServers) {
        // Emptiness is checked after filtering, so a response made only of excluded regions fails
        // here too.
        if (mediaServers.isEmpty()) {
            task.ret.code = 9020;
            task.ret.msg = "很抱歉，因遇游戏发生异常，您已退出游戏";
            task.process.onStatusChange(task, OpenTaskStatus.FAIL);
            Logger2.error("Launcher", "no media server,please contact us");
            result.finish(task);
        } else {
            cache.mMediaServerResponse = mediaServers;
            // mNetTestMethod is computed from the same filtered list that is stored, so the two
            // stay consistent.
            cache.mNetTestMethod = MediaServerUtil.getNetTestMethod(mediaServers);
            result.next(task);
        }
    }

    private static void onMediaServersFailed(OpenTask task, HandlerResult result, int code, String msg, JSONObject data) {
        // Code 1006 logs the account out in addition to failing the task with that code.
        if (code == 1006) {
            NAccount.triggerLogoutByServer();
        }
        task.ret.code = code;
        task.ret.msg = msg;
        task.process.onStatusChange(task, OpenTaskStatus.FAIL);
        result.finish(task);
    }

    private void requestMediaServers(PlayRequest param, SuccessCallback<RegionPingResult.RegionPingResultList> onSuccess, ResponseListener onError) {
        // Logged-in users use the v2 endpoint and others use v1; both get the same parameters
        // here.
        String url = NApi.getIns().getConfig().api(NApi.getIns().getAccount().isLogin() ? "/api/v2/media-servers" : "/api/v1/media-servers");
        new AbstractGetRequest<RegionPingResult.RegionPingResultList>(url) {
            {
                // Every non-null merchant extra entry is sent as a request parameter before
                // game_code and support_1080 are added.
                if (param.merchantExtData != null) {
                    for (Map.Entry<String, Object> entry : param.merchantExtData.entrySet()) {
                        if (entry != null) {
                            this.body.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                this.body.put("game_code", param.gameCode);
                // Reports whether the device supports 1080, checked against the application
                // context.
                this.body.put("support_1080", DeviceInfo2.isSupport1080(MainThreadDispatcher.INSTANCE.getApplication()));
                this.successCallback = response -> filterRegions(onSuccess, response);
                this.failCallback = onError;
            }


            // Keeps the response order while skipping hmy, hsz, ali and wl regions. For example, a
            // response of one ali region and two other regions yields a two-element list.
            private static void filterRegions(SuccessCallback<RegionPingResult.RegionPingResultList> onSuccess, RegionPingResult.RegionPingResultList response) {
                RegionPingResult.RegionPingResultList serverList = new RegionPingResult.RegionPingResultList();
                for (RegionPingResult m : response) {
                    if (m.isHmyRegion()) {
                        Logger2.infoArgs("Launcher", "ignore hmy", m.region);
                        continue;
                    }
                    if (m.isHszRegion()) {
                        Logger2.infoArgs("Launcher", "ignore hsz", m.region);
                        continue;
                    }
                    if (m.isAliRegion()) {
                        Logger2.infoArgs("Launcher", "ignore ali", m.region);
                        continue;
                    }
                    if (m.isWLRegion()) {
                        Logger2.infoArgs("Launcher", "ignore wl", m.region);
                        continue;
                    }
                    serverList.add(m);
                }
                // With a null success callback, the filtered list is built and then discarded.
                if (null != onSuccess) {
                    onSuccess.onSuccess(serverList);
                }
            }
        }.send();
    }

}
