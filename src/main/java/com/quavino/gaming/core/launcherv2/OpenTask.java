/*
 * Carries one launch attempt through the handlers. It holds the PlayRequest it came from, a
 * TaskProcess that receives status changes, and a TaskResult that handlers fill with the outcome
 * code, message and ticket.
 */
package com.quavino.gaming.core.launcherv2;

import com.quavino.gaming.core.TicketResponse;
import com.quavino.paas.api.request.PlayRequest;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.QueueInfo;

public class OpenTask {
    public PlayRequest req;
    public TaskProcess process;
    /**
     * Starts as a failure with code 9010 and the default message, so a task finished without any
     * handler writing ret reports that failure.
     */
    public TaskResult ret = new TaskResult();

    public OpenTask(PlayRequest request, TaskProcess process) {
        this.req = request;
        this.process = process;
    }

    public String getGameCode() {
        // A null game code becomes an empty string, so handlers can call equals on the result
        // without a null check.
        return null != req.gameCode ? req.gameCode : "";
    }

    public boolean isAbortByUser() {
        return req.abort;
    }

    public static final class TaskResult {
        public int code = 9010;
        public String msg = "很抱歉，因遇游戏发生异常，您已退出游戏";
        public String data;
        public TicketResponse ticket;

        @Override
        public String toString() {
            return "code:" + code + ",msg:" + msg + ",ticket:" + ticket;
        }
    }

    public static class TaskProcess {
        public OpenTaskStatus status;
        public QueueInfo queueInfo;
        public String bestRegion;

        public TaskProcess() {
            // Both numeric queue fields start at Integer.MAX_VALUE and the text field starts
            // empty.
            queueInfo = new QueueInfo(Integer.MAX_VALUE, Integer.MAX_VALUE, "");
            bestRegion = null;
        }

        public void onAttach(OpenTask openTask) {
            Logger2.infoArgs("Launcher", "onAttach", openTask);
        }

        public void onDetach(OpenTask openTask) {
            bestRegion = null;
            Logger2.infoArgs("Launcher", "onDetach", openTask);
        }

        public void onStatusChange(OpenTask openTask, OpenTaskStatus newStatus) {
            status = newStatus;
            Logger2.infoArgs("Launcher", "onStatusChange", openTask, newStatus);
        }
    }
}
