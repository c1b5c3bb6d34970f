/*
 * Moves an open task through the server-side queue. It either sends an enqueue request for the
 * region chosen earlier or, when a queue status already exists, rebinds to that queue. Progress
 * then arrives through two LiveData values from the push config store. The queue-status observer
 * refreshes the task's queue info and status, and the ticket observer fills in the task's ticket
 * and reports success. endSession ends a queue session by recording the code and message,
 * unregistering both observers and finishing the held HandlerResult.
 */
package com.quavino.gaming.core.launcherv2.handler;

import android.text.TextUtils;

import com.quavino.gaming.core.TicketResponse;
import com.quavino.gaming.core.launcherv2.LauncherCache;
import com.quavino.gaming.core.launcherv2.OpenTask;
import com.quavino.gaming.core.launcherv2.OpenTaskStatus;
import com.quavino.inner.core.push.data.DataQueueStatus;
import com.quavino.inner.core.push.data.DataTicket;
import com.quavino.inner.core.push.data.RequestDequeue;
import com.quavino.inner.core.push.data.RequestEnqueue;
import com.zy16163.cloudphone.core.HandlerHolder;
import androidx.lifecycle.Observer;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.Analytics;
import com.zy16163.cloudphone.core.EnqueueCallback;
import com.zy16163.cloudphone.core.GlobalPushManager;
import com.zy16163.cloudphone.core.QueueInfo;
import com.zy16163.cloudphone.core.ApiGetter;
import com.zy16163.cloudphone.core.HandlerResult;
import com.zy16163.cloudphone.core.Abortable;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueueHandler extends ILauncherHandler implements Abortable {
    /**
     * Set by handle and read by both observers, endSession and abort, so these assume handle has
     * already run.
     */
    OpenTask task;
    /**
     * Held so the asynchronous observers can finish the task. endSession clears it, so any later
     * endSession call only rewrites the task's code and message and does not finish the task
     * again.
     */
    HandlerResult result;

    public QueueHandler(HandlerHolder holder) {
        holder.queueHandler = this;
    }

    /**
     * Rebinds to a queue already in progress. A cached status is shown at once as QUEUING, and
     * then both observers are registered.
     */
    private void restoreQueueState() {
        final DataQueueStatus status = (DataQueueStatus) GlobalPushManager.getConfigStore().getQueueLiveData().getValue();
        Logger2.d("Launcher", "queuing onEnterQueueFinish", status);
        if (status != null) {
            task.process.queueInfo = new QueueInfo(status.rankNumber, status.rankQueueTime, status.regionName);
            task.process.onStatusChange(task, OpenTaskStatus.QUEUING);
        }

        // observeForever has no lifecycle owner, so both observers stay registered until
        // endSession removes them. If either LiveData already holds a value, its observer is
        // called with that value right away.
        GlobalPushManager.getConfigStore().getTicketLiveData().observeForever(ticketObserver);
        GlobalPushManager.getConfigStore().getQueueLiveData().observeForever(queueStatusObserver);
    }

    /**
     * A delivered ticket runs endSession, which unregisters this observer. So a null status that
     * reaches it means the queue ended before any ticket was seen in this session, and the session
     * ends with code 9024.
     */
    private final Observer<DataQueueStatus> queueStatusObserver = new Observer<DataQueueStatus>() {
        @Override
        public void onChanged(DataQueueStatus queueStatus) {
            Logger2.d("Launcher", "queuing queueStatus", queueStatus);
            if (queueStatus == null) {
                endSession(9024, "\u5f88\u62b1\u6b49\uff0c\u56e0\u9047\u6e38\u620f\u53d1\u751f\u5f02\u5e38\uff0c\u60a8\u5df2\u9000\u51fa\u6e38\u620f");
                return;
            }
            task.process.queueInfo = new QueueInfo(queueStatus.rankNumber, queueStatus.rankQueueTime, queueStatus.regionName);
            // A status whose cloud or shared PC is starting is shown as CLOUD_PC_STARTUP instead
            // of QUEUING. In both cases the rank, wait time and region are refreshed first.
            OpenTaskStatus status = queueStatus.isCloudOrSharePcStarting() ? OpenTaskStatus.CLOUD_PC_STARTUP : OpenTaskStatus.QUEUING;
            task.process.onStatusChange(task, status);
        }
    };
    private final Observer<DataTicket> ticketObserver = new Observer<DataTicket>() {
        // Null tickets are ignored. A non-null one is copied into a new TicketResponse using the
        // request's preferred and max quality and fps, whereas TicketHandler derives quality from
        // the speed test.
        @Override
        public void onChanged(DataTicket dataTicket) {
            Logger2.d("Launcher", "queuing dataTicket", dataTicket);
            if (dataTicket != null) {
                task.ret.ticket = new TicketResponse();
                task.ret.ticket.copy(dataTicket);
                task.ret.ticket.setQuality(task.req.preferredQuality, task.req.maxQuality);
                task.ret.ticket.fps = task.req.preferredFps;
                task.ret.code = 0;
                task.ret.msg = "";
                // Rank and wait time are set to zero because the wait is over, and only the
                // ticket's region is kept.
                task.process.queueInfo = new QueueInfo(0, 0, dataTicket.regionName);
                task.process.onStatusChange(task, OpenTaskStatus.SUCCESS);

                // endSession writes code 0 and an empty message again, then unregisters both
                // observers and finishes the result.
                endSession(0, "");
                Analytics.track("queue_finish");
            }

        }
    };

    /**
     * Observers are removed before result.finish so that no later LiveData change reaches the
     * finished task. Setting result to null means that a repeated call, for example abort after a
     * ticket, skips finish.
     */
    private void endSession(int code, String msg) {
        task.ret.code = code;
        task.ret.msg = msg;
        Logger2.d("Launcher", "queuing endSession", code, task);
        //unbind
        GlobalPushManager.getConfigStore().getQueueLiveData().removeObserver(queueStatusObserver);
        GlobalPushManager.getConfigStore().getTicketLiveData().removeObserver(ticketObserver);
        if (result != null) {
            result.finish(task);
        }
        this.result = null;
    }

    /**
     * Queuing is judged only by whether the queue LiveData currently holds a non-null status.
     * TicketHandler uses this to skip the ticket request.
     */
    public static boolean isQueueing() {
        return GlobalPushManager.getConfigStore().getQueueLiveData().getValue() != null;
    }

    /**
     * Only the first entry of "regions" and of "queue_out_regions" is considered. The request's
     * preferred mode wins when its list has a non-empty first entry; otherwise "regions" comes
     * before "queue_out_regions". Example: with mode "fastest_queue_out_region", regions ["a","b"]
     * and queue_out_regions [], queueFastestRegion stays null, the second branch is skipped and
     * "a" is returned. A null result means neither list offered a name.
     */
    public static String selectBestRegion(OpenTask task, JSONObject ret) {
        JSONArray regions = ret.optJSONArray("regions");
        JSONArray queueOutRegions = ret.optJSONArray("queue_out_regions");
        String fastestRegion = null;
        String queueFastestRegion = null;
        if (regions != null && regions.length() > 0) {
            fastestRegion = regions.optString(0);
        }
        if (queueOutRegions != null && queueOutRegions.length() > 0) {
            queueFastestRegion = queueOutRegions.optString(0);
        }
        String selected = null;
        // 根据queueMode
        if ("fastest_region".equals(task.req.preferredQueueMode) && !TextUtils.isEmpty(fastestRegion)) {
            selected = fastestRegion;
            Logger2.d("Launcher", "preferredQueueMode FASTEST_REGION, selected:", fastestRegion);
        } else if ("fastest_queue_out_region".equals(task.req.preferredQueueMode) && !TextUtils.isEmpty(queueFastestRegion)) {
            selected = queueFastestRegion;
            Logger2.d("Launcher", "preferredQueueMode FASTEST_QUEUE_OUT_REGION, selected:", queueFastestRegion);
        } else if (!TextUtils.isEmpty(fastestRegion)) {
            selected = fastestRegion;
            Logger2.d("Launcher", "selected fastest_region:", fastestRegion);
        } else if (!TextUtils.isEmpty(queueFastestRegion)) {
            selected = queueFastestRegion;
            Logger2.d("Launcher", "selected fastest_queue_out_region:", queueFastestRegion);
        } else {
            Logger2.warn("Launcher", "no region to select, give out...", ret);
        }
        return selected;

    }

    @Override
    public void abort() {
        Logger2.i("Launcher", "queuing abort by user");
        // The dequeue message is sent only outside local mode. The session still ends locally with
        // code 9015 in both cases.
        if (!ApiGetter.isLocalMode()) {
            GlobalPushManager.dispatchMessage(new RequestDequeue().toString());
        }
        endSession(9015, "\u5df2\u53d6\u6d88\u5f00\u542f");
        Analytics.track("queue_cancel");
    }

    /**
     * Returns its HandlerResult right away. Completion comes later from an observer, from abort,
     * or from the enqueue reply, which is handled by an EnqueueCallback that receives this
     * handler.
     */
    @Override
    public HandlerResult handle(LauncherCache cache, OpenTask t) {
        if (t.isAbortByUser()) {
            return abortTask(t);
        }
        this.task = t;
        this.result = new HandlerResult();
        // 已在排队状态的,仅重绑，不中断
        if (isQueueing()) {
            // An existing queue status means a session is already running, so no new enqueue is
            // sent and only the observers are rebound.
            restoreQueueState();
            return this.result;
        }
        // bestRegion is filled earlier, for example by TicketHandler from selectBestRegion after
        // error 1209. If it is empty, the task fails with code 9020.
        String bestRegion = t.process.bestRegion;
        if (!TextUtils.isEmpty(bestRegion)) {
            // The enqueue request carries ticket content built by the cache, here with null for
            // both extra arguments, so no region list is included.
            RequestEnqueue r = new RequestEnqueue(bestRegion, cache.createTicketContent(t, null, null));
            Logger2.d("Launcher", "enqueue", r.toString());
            Analytics.track("queue_enter");
            GlobalPushManager.getInstance().onRequest(r, new EnqueueCallback(this));
        } else {
            t.ret.code = 9020;
            t.ret.msg = "\u5f88\u62b1\u6b49\uff0c\u56e0\u9047\u6e38\u620f\u53d1\u751f\u5f02\u5e38\uff0c\u60a8\u5df2\u9000\u51fa\u6e38\u620f";
            t.process.onStatusChange(t, OpenTaskStatus.FAIL);
            Logger2.w("Launcher", "QueueHandler: no media server,please contact us");
            t.process.onStatusChange(t, OpenTaskStatus.FAIL);
            result.finish(t);

        }

        return this.result;
    }
}
