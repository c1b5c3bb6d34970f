/*
 * Copies the request's client feature flags into the shared NApi config, reports INIT and passes
 * the task on, unless the user has already aborted.
 */
package com.quavino.gaming.core.launcherv2.handler;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.launcherv2.LauncherCache;
import com.quavino.gaming.core.launcherv2.OpenTask;
import com.quavino.gaming.core.launcherv2.OpenTaskStatus;
import com.zy16163.cloudphone.core.ClientFeatures;
import com.zy16163.cloudphone.core.HandlerResult;

public class InitHandler extends ILauncherHandler {
    public HandlerResult handle(LauncherCache cache, OpenTask task) {
        if (task.isAbortByUser()) {
            return abortTask(task);
        }
        // These flags live on the global config rather than on the task, so each run of this
        // handler overwrites the values left by the previous launch.
        NApi.getIns().getConfig().ENABLE_CLIPBOARD = ClientFeatures.isEnableClipboard(task.req);
        NApi.getIns().getConfig().FILE_AUTO_DOWNLOAD = ClientFeatures.isFileAutoDownload(task.req);
        NApi.getIns().getConfig().ENABLE_USER_IDLE_CHECK = ClientFeatures.isEnableUserIdleCheck(task.req);
        NApi.getIns().getConfig().DIRECT_RENDER = ClientFeatures.isDirectRender(task.req);
        NApi.getIns().getConfig().FIXED_ORIENTATION = ClientFeatures.isFixedOrientation(task.req);
        NApi.getIns().getConfig().ENABLE_MOBILE_CLOUD_IME = ClientFeatures.isEnableMobileCloudIme(task.req);

        HandlerResult result = new HandlerResult();
        // INIT is reported only after the abort check, so an aborted task never enters INIT.
        task.process.onStatusChange(task, OpenTaskStatus.INIT);
        result.next(task);
        return result;
    }
}
