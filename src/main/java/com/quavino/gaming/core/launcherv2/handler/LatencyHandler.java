/*
 * Measures latency to the media servers that GetMediaServersHandler stored in the LauncherCache.
 * Before that, it passes the cached bandwidth result with that list to
 * MediaServerUtil.updateBandwidthSupport1080. The returned servers replace the cached list and are
 * sorted, and isLatencyNotSupport later reports whether any server passed or the cache has no ping
 * limit. Once detection returns, the task moves on whether or not any server passed; it fails with
 * 9020 only when there is no server list.
 */
package com.quavino.gaming.core.launcherv2.handler;

import com.quavino.gaming.core.launcherv2.LauncherCache;
import com.quavino.gaming.core.launcherv2.MediaServerUtil;
import com.quavino.gaming.core.launcherv2.OpenTask;
import com.quavino.gaming.core.launcherv2.OpenTaskStatus;
import com.quavino.gaming.hex.QualityInfo;
import com.quavino.gaming.hex.RegionPingResult;
import com.zy16163.cloudphone.core.HandlerResult;
import com.zy16163.cloudphone.core.Logger2;

import java.util.List;

public class LatencyHandler extends ILauncherHandler {
    public HandlerResult handle(LauncherCache sp, OpenTask openTask) {
        if (openTask.isAbortByUser()) {
            return abortTask(openTask);
        }
        long beginMs = System.currentTimeMillis();
        openTask.process.onStatusChange(openTask, OpenTaskStatus.LATENCY_DETECTING);

        final HandlerResult result = new HandlerResult();
        final List<RegionPingResult> cacheResponse = sp.mMediaServerResponse;
        // Without a stored server list there is nothing to probe, so the task fails with the same
        // 9020 code that GetMediaServersHandler uses.
        if (MediaServerUtil.isEmpty(cacheResponse)) {
            openTask.ret.code = 9020;
            openTask.ret.msg = "很抱歉，因遇游戏发生异常，您已退出游戏";
            openTask.process.onStatusChange(openTask, OpenTaskStatus.FAIL);
            Logger2.error("Launcher", "no media server,please contact us");
            result.finish(openTask);
        } else {
            final QualityInfo bandWidthResponse = sp.getSpeedResponse(openTask);
            MediaServerUtil.updateBandwidthSupport1080(cacheResponse, bandWidthResponse);
            // Detection goes through mNetworkTestHandler, whose cache is cleared by the
            // network-change listener in BandwidthHandler.
            sp.mNetworkTestHandler.latencyDetectUsingCache(cacheResponse, (servers, hasMsPass) -> {
                onLatencyDetected(beginMs, sp, result, openTask, servers, hasMsPass);
            });
        }
        return result;
    }

    private static void onLatencyDetected(long beginMs, LauncherCache sp, HandlerResult result, OpenTask task, List<RegionPingResult> servers, boolean hasMsPass) {
        Logger2.info("Launcher", "latency take " + (System.currentTimeMillis() - beginMs) + "ms");

        sp.mMediaServerResponse = servers;
        // Sorting is skipped for an empty result, and that empty list still replaces the cached
        // one.
        if (!servers.isEmpty()) {
            MediaServerUtil.sort(servers);
        }
        isLatencyPassed(hasMsPass, sp);
        result.next(task);
    }

    private static boolean isLatencyPassed(boolean hasMediaServerPass, LauncherCache sp) {
        if (hasMediaServerPass) {
            return true;
        }
        // With no ping limit on the cache, latency passes even when no server passed.
        if (sp.isNoPingLimit()) {
            return true;
        }
        return false;
    }

    public static boolean isLatencyNotSupport(LauncherCache sp) {
        return !isLatencyPassed(MediaServerUtil.hasMSPass(sp.mMediaServerResponse), sp);
    }
}
