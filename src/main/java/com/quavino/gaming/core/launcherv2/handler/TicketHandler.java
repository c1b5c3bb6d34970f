/*
 * Requests a launch ticket for an open task and turns the reply into one of four outcomes:
 * success, a hand-off toward the queue, a cloud-PC wait, or failure. handle skips the request
 * while a queue is active, fails early when the cache lacks usable ping results, and otherwise
 * sends ticket content built from the passing regions. Both reply callbacks clear the pending
 * request and check for a user abort before handleTicketSuccess or handleTicketError runs. The
 * error path may set a best region that QueueHandler reads, or re-check the queue LiveData for a
 * starting cloud PC.
 */
package com.quavino.gaming.core.launcherv2.handler;

import android.text.TextUtils;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.data.LaunchSpeedNotPassData;
import com.quavino.gaming.core.TicketResponse;
import com.quavino.gaming.core.launcherv2.LauncherCache;
import com.quavino.gaming.core.launcherv2.MediaServerUtil;
import com.quavino.gaming.core.launcherv2.OpenTask;
import com.quavino.gaming.core.launcherv2.OpenTaskStatus;
import com.quavino.gaming.core.launcherv2.SpeedTestStore;
import com.quavino.gaming.hex.RegionPingResult;
import com.quavino.gaming.hex.QualityInfo;
import com.quavino.inner.core.push.data.DataQueueStatus;
import com.zy16163.cloudphone.core.HandlerHolder;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.Analytics;
import com.zy16163.cloudphone.core.GlobalPushManager;
import com.zy16163.cloudphone.core.RequestUtil;
import com.zy16163.cloudphone.core.ApiGetter;
import com.zy16163.cloudphone.core.HandlerResult;
import com.zy16163.cloudphone.core.HttpRequest;
import com.zy16163.cloudphone.core.CloudPcUtil;
import com.zy16163.cloudphone.core.ApiRequest;
import com.zy16163.cloudphone.core.Abortable;
import com.zy16163.cloudphone.core.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class TicketHandler extends ILauncherHandler implements Abortable {
    /**
     * Non-null only while a ticket request is in flight. abort force-stops it, and both reply
     * callbacks clear it.
     */
    private ApiRequest<TicketResponse> ticketRequest;

    public TicketHandler(HandlerHolder holder) {
        holder.ticketHandler = this;
    }

    @Override
    public void abort() {
        // Only the pending request is stopped, and nothing on the task is changed here.
        if (ticketRequest != null) {
            ticketRequest.forceStop();
            ticketRequest = null;
        }
    }

    @Override
    public HandlerResult handle(LauncherCache cache, OpenTask task) {
        if (task.isAbortByUser()) {
            return abortTask(task);
        }
        Analytics.track("ticket_request");
        final HandlerResult result = new HandlerResult();
        // 排队的，不要拿票
        if (NApi.getIns().getConfig().ENABLE_GLOBAL_PUSH && QueueHandler.isQueueing()) {
            Logger2.i("Launcher", "isQueueing, ignore ticket task");
            result.next(task);
            return result;
        }
        task.process.onStatusChange(task, OpenTaskStatus.PENDING_TICKET);
        // Ping results are needed to pick regions and later to set quality and operator, so
        // without them the task fails with code 9010.
        if (cache.mMediaServerResponse == null || cache.mMediaServerResponse.isEmpty()) {
            Logger2.i("Launcher", "nothing to report,did you latencyDetect?");
            task.ret.code = 9010;
            task.ret.msg = "\u5f88\u62b1\u6b49\uff0c\u56e0\u9047\u6e38\u620f\u53d1\u751f\u5f02\u5e38\uff0c\u60a8\u5df2\u9000\u51fa\u6e38\u620f";
            Logger2.w("Launcher", "inner error, did you latencyDetect");
            task.process.onStatusChange(task, OpenTaskStatus.FAIL);
            result.finish(task);
            return result;
        }
        // getRegion receives the no-ping-limit flag and the ping results. An empty list fails with
        // code 9022 and attaches the user result, as ReportNetworkTestsHandler does.
        List<String> region = RegionPingResult.getRegion(cache.isNoPingLimit(), cache.mMediaServerResponse);
        if (region.isEmpty()) {
            Logger2.i("Launcher", "no region pass the test..");
            task.ret.code = 9022;
            task.ret.msg = "\u5ef6\u8fdf\u4e0d\u6ee1\u8db3\u8981\u6c42\uff0c\u8bf7\u5207\u6362\u7f51\u7edc\u540e\u91cd\u8bd5";
            LaunchSpeedNotPassData res = cache.getUserResult();
            if (res != null) {
                if (res.getBandwidthValue() != null) {
                    QualityInfo speedResponse = cache.getSpeedResponse(task);
                    // Unlike in ReportNetworkTestsHandler, the speed result may be null here, so
                    // both uses are guarded. With no speed result the real value is left as it
                    // was.
                    if (speedResponse != null) {
                        res.getBandwidthValue().setRealValue(speedResponse.getMbps());
                    }
                    if (speedResponse != null && speedResponse.noSpeedTest) {
                        res.getBandwidthValue().setRealValue((Integer) res.getBandwidthValue().getRecommendValue());
                    }
                }
                task.ret.data = JsonUtil.toJson(res);
            }

            task.process.onStatusChange(task, OpenTaskStatus.FAIL);
            result.finish(task);
            return result;
        }
        // The request is assigned to ticketRequest inside the expression so abort can stop it
        // while it is pending. The JSON payload and a 60000 ms read timeout are set in the
        // instance initializer before send.
        final JSONObject ticketContent = cache.createTicketContent(task, region, null);
        (ticketRequest = new HttpRequest<TicketResponse>(ApiGetter.getBaseUrl()) {
            {
                this.payload = ticketContent.toString();
                this.readTimeout = 60000;
            }
        }.onSuccess(response -> onTicketSuccess(task, result, cache, response))
                .onFail((code, msg, data) -> onTicketFail(task, result, cache, code, msg, data)))
                .send();
        return result;
    }

    /**
     * ticketRequest is cleared first so a later abort has nothing stale to stop. If the user
     * cancelled meanwhile, the task finishes as aborted instead of being processed.
     */
    private void onTicketFail(OpenTask task, HandlerResult result, LauncherCache cache, int code, String msg, JSONObject data) {
        ticketRequest = null;
        if (task.isAbortByUser()) {
            finishAborted(task, result);
            return;
        }
        handleTicketError(cache, task, code, msg, data, result);
    }

    /**
     * Same order as onTicketFail: clear the request, honour a user abort, then process the reply.
     */
    private void onTicketSuccess(OpenTask task, HandlerResult result, LauncherCache cache, TicketResponse response) {
        ticketRequest = null;
        if (task.isAbortByUser()) {
            finishAborted(task, result);
            return;
        }
        handleTicketSuccess(cache, task, response, result);
    }

    private void handleTicketSuccess(LauncherCache cache, OpenTask task, TicketResponse ret, HandlerResult result) {
        Analytics.track("ticket_got");
        QualityInfo qualityInfo = cache.getSpeedResponse(task);
        // Quality comes from the request when it is fixed or when no speed result exists.
        // Otherwise it comes from the speed result for the resolution type of the region named in
        // the ticket, and in both cases it is passed along with the request's max quality.
        ret.setQuality(RequestUtil.isFixedQuality(task.req) || qualityInfo == null ? task.req.preferredQuality : qualityInfo.getQuality(RegionPingResult.getResolutionType(cache.mMediaServerResponse, ret.region)), task.req.maxQuality);
        // Bandwidth falls back to the value stored in SpeedTestStore when this task has no speed
        // result.
        ret.bandwidth = qualityInfo != null ? qualityInfo.getBytePreSeconds() : SpeedTestStore.getBandwidth();
        ret.preferOperator = MediaServerUtil.getPreferOperator(cache.mMediaServerResponse, ret.region);
        task.ret.ticket = ret;
        task.ret.ticket.fps = task.req.preferredFps;
        task.ret.code = 0;
        task.ret.msg = "";
        task.process.onStatusChange(task, OpenTaskStatus.SUCCESS);
        result.finish(task);
    }

    private void handleTicketError(LauncherCache cache, OpenTask task, int code, String msg, JSONObject data, HandlerResult result) {
        // Code 1234 for a cloud PC game is not failed at once; it is first checked against the
        // queue state.
        if (code == 1234 && CloudPcUtil.isCloudPc(task.getGameCode())) {
            waitCloudPcStarting(task, result, msg);
            return;
        }
        Analytics.track("ticket_error");
        // 试图进入队列
        if (data != null && NApi.getIns().getConfig().ENABLE_GLOBAL_PUSH && code == 1209) {
            task.process.bestRegion = QueueHandler.selectBestRegion(task, data);
            if (!TextUtils.isEmpty(task.process.bestRegion)) {
                result.next(task);
                return;
            }
        }
        // Code 1250 marks the network as changed and disables the cache before the task fails with
        // that code.
        if (code == 1250) {
            cache.mHasNetworkChange = true;
            // cache is invalid
            cache.disableCache = true;
        }
        task.ret.code = code;
        task.ret.msg = msg;
        task.process.onStatusChange(task, OpenTaskStatus.FAIL);
        result.finish(task);
    }

    /**
     * The cached queue status is checked first. If it does not show a starting PC, the game status
     * is fetched once and checked again, and the task fails with code 1234 and the server message
     * when neither check finds it starting.
     */
    private void waitCloudPcStarting(OpenTask task, HandlerResult result, String msg) {
        Analytics.track("ticket_cloud_pc_starting");
        if (enqueueIfStarting(task, result)) return;
        // A single failure path, shared by a failed status fetch and the not-starting case.
        final Runnable fail = () -> doFail(task, msg, result);
        Logger2.i("Launcher", "[cloud_pc]double check game status");
        GlobalPushManager.getConfigStore().fetchGameStatus(() -> continueIfNotQueuing(task, result, fail),
                (code, msg2, data) -> onGameStatusCheckFail(fail, code, msg2, data));
    }

    private static void doFail(OpenTask task, String msg, HandlerResult result) {
        task.ret.code = 1234;
        task.ret.msg = msg;
        task.process.onStatusChange(task, OpenTaskStatus.FAIL);
        result.finish(task);
    }

    private static void onGameStatusCheckFail(Runnable fail, int code, String msg, JSONObject data) {
        Logger2.w("Launcher", "[cloud_pc]fail to check the game status, abort it");
        fail.run();
    }

    private void continueIfNotQueuing(OpenTask task, HandlerResult result, Runnable fail) {
        if (enqueueIfStarting(task, result)) return;
        Logger2.i("Launcher", "[cloud_pc]not in queuing status,abort it");
        fail.run();
    }

    /**
     * Returns true after setting CLOUD_PC_STARTUP and handing the task on, so callers must stop. A
     * false result means nothing was changed.
     */
    private boolean enqueueIfStarting(OpenTask task, HandlerResult result) {
        DataQueueStatus status = (DataQueueStatus) GlobalPushManager.getConfigStore().getQueueLiveData().getValue();
        if (status != null && status.isCloudOrSharePcStarting()) {
            Logger2.i("Launcher", "[cloud_pc]is starting, enter queue");
            task.process.onStatusChange(task, OpenTaskStatus.CLOUD_PC_STARTUP);
            result.next(task);
            return true;
        }
        return false;
    }

}
