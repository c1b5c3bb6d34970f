/*
 * Base for each launch step. handle runs one step for a task, and two helpers record a user cancel
 * with code 9015 and the cancel message.
 */
package com.quavino.gaming.core.launcherv2.handler;

import com.quavino.gaming.core.launcherv2.LauncherCache;
import com.quavino.gaming.core.launcherv2.OpenTask;
import com.zy16163.cloudphone.core.HandlerResult;
import com.zy16163.cloudphone.core.Logger2;

public abstract class ILauncherHandler {
    /** Runs this step of the launch for the task. */
    public abstract HandlerResult handle(LauncherCache cache, OpenTask task);

    /**
     * Used at the start of handle, before any result exists, so it returns a new result that is
     * already finished. The status is not changed to FAIL.
     */
    protected HandlerResult abortTask(OpenTask task) {
        Logger2.infoArgs("Launcher", "abortTask", task.req.abort);
        task.ret.code = 9015;
        task.ret.msg = "已取消开启";
        HandlerResult abortedResult = new HandlerResult();
        abortedResult.finish(task);
        return abortedResult;
    }

    /**
     * Used from async callbacks whose result was already returned, so it finishes that same result
     * instead of creating a new one.
     */
    protected void finishAborted(OpenTask openTask, HandlerResult result) {
        Logger2.infoArgs("Launcher", "abortTask", openTask.req.abort);
        openTask.ret.code = 9015;
        openTask.ret.msg = "已取消开启";
        result.finish(openTask);
    }
}
