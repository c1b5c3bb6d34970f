/*
 * Reports the latency and speed test results to the server and decides whether the launch can go
 * on. handle requires media-server ping results and a speed result in the cache, picks one region
 * to report, and sends the request to the network-tests endpoint. On success, finishNetworkTest
 * fails the task if bandwidth or latency falls short and otherwise hands it on with result.next. A
 * failed request fails the task with the server's code and message. The HandlerResult is returned
 * before any reply arrives.
 */
package com.quavino.gaming.core.launcherv2.handler;

import com.quavino.android.enhance.network.SimpleHttp;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.data.LaunchSpeedNotPassData;
import com.quavino.gaming.core.launcherv2.LauncherCache;
import com.quavino.gaming.core.launcherv2.MediaServerUtil;
import com.quavino.gaming.core.launcherv2.OpenTask;
import com.quavino.gaming.core.launcherv2.OpenTaskStatus;
import com.quavino.gaming.hex.RegionPingResult;
import com.quavino.gaming.hex.QualityInfo;
import com.zy16163.cloudphone.core.DeviceInfo2;
import com.zy16163.cloudphone.core.RuntimeConfig;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.HandlerResult;
import com.zy16163.cloudphone.core.HttpRequest;
import com.zy16163.cloudphone.core.JsonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportNetworkTestsHandler extends ILauncherHandler {

    @Override
    public HandlerResult handle(LauncherCache cache, OpenTask task) {
        if (task.isAbortByUser()) {
            return abortTask(task);
        }
        HandlerResult result = new HandlerResult();
        QualityInfo speedResponse = cache.getSpeedResponse(task);
        Logger2.i("Launcher", "report network, server isNullOrEmpty:" + (cache.mMediaServerResponse == null || cache.mMediaServerResponse.isEmpty()) + " speed isNull:" + (speedResponse == null));
        // Both inputs are required, and without them the task fails with code 9020 before anything
        // is sent. This check also guarantees that speedResponse is non-null inside
        // finishNetworkTest.
        if (cache.mMediaServerResponse == null || cache.mMediaServerResponse.isEmpty() || speedResponse == null) {
            task.ret.code = 9020;
            task.ret.msg = "\u5f88\u62b1\u6b49\uff0c\u56e0\u9047\u6e38\u620f\u53d1\u751f\u5f02\u5e38\uff0c\u60a8\u5df2\u9000\u51fa\u6e38\u620f";
            task.process.onStatusChange(task, OpenTaskStatus.FAIL);
            Logger2.w("Launcher", "no media server,please contact us");
            result.finish(task);
            return result;
        }
        // Sorting first means the loop takes the first region, in MediaServerUtil's order, that
        // passes its ping check. When ping limits are off in the cache or skipped in the runtime
        // config, it simply takes the first region.
        MediaServerUtil.sort(cache.mMediaServerResponse);
        RegionPingResult bestSelect = null;
        for (RegionPingResult i : cache.mMediaServerResponse) {
            if (i.pass() || cache.isNoPingLimit() || RuntimeConfig.INSTANCE.isSkipPing()) {
                bestSelect = i;
                break;
            }
        }
        // If no region passes, the first sorted entry is reported anyway, so a region, latency and
        // ping URL are always sent.
        if (bestSelect == null) {
            bestSelect = cache.mMediaServerResponse.get(0);
        }
        // A final copy is needed because the anonymous HttpRequest subclass captures it.
        final RegionPingResult chosen = bestSelect;
        new HttpRequest<SimpleHttp.Response>(NApi.getIns().getConfig().getApi() + "/api/v2/network-tests") {
            {
                // The body is filled in the anonymous class's instance initializer, which runs
                // when the request object is built, before onSuccess, onFail and send are chained.
                this.body.put("gamecode", task.getGameCode());
                this.body.put("ua", DeviceInfo2.buildUserAgent());
                this.body.put("network_test_method", cache.mNetTestMethod);
                List<Map<String, Object>> detailList = cache.createLatencyDetails();
                this.body.put("details", detailList);
                if (chosen != null) {
                    this.body.put("latency", chosen.latency);
                    this.body.put("region", chosen.region);
                    this.body.put("ping_url", chosen.pingUrl);
                }
                QualityInfo speedResponse = cache.getSpeedResponse(task);
                if (speedResponse != null) {
                    this.body.put("bandwidth", speedResponse.getBytePreSeconds());
                    this.body.put("quality", speedResponse.getQuality720());
                    this.body.put("quality1080", speedResponse.getQuality1080());
                    this.body.put("quality1081", speedResponse.getQuality1081());
                    this.body.put("quality_required", RuntimeConfig.INSTANCE.getQualityRequired());
                    this.body.put("speed_url", speedResponse.speedUrl);
                }
            }
        }.onSuccess(response -> finishNetworkTest(cache, task, speedResponse, result, response))
                .onFail((code, msg, data) -> failNetworkTest(task, result, code, msg, data))
                .send();
        // Returned before the reply arrives, and finishNetworkTest or failNetworkTest completes it
        // later.
        return result;
    }

    /**
     * The report's response is not inspected here; pass or fail comes from the BandwidthHandler
     * and LatencyHandler checks against the cache. On either failure the user result is attached
     * as JSON. Its real bandwidth is set from the measured Mbps, or replaced by the recommended
     * value when no speed test was run.
     */
    private static void finishNetworkTest(LauncherCache cache, OpenTask task, QualityInfo speedResponse, HandlerResult result, SimpleHttp.Response response) {
        boolean isBandwidthNotSupport = BandwidthHandler.isBandwidthNotSupport(cache, task);
        boolean isLatencyNotSupport = LatencyHandler.isLatencyNotSupport(cache);
        if (isBandwidthNotSupport || isLatencyNotSupport) {
            LaunchSpeedNotPassData res = cache.getUserResult();
            if (res != null) {
                if (res.getBandwidthValue() != null) {
                    res.getBandwidthValue().setRealValue(speedResponse.getMbps());
                    // 自定义检测则使用推荐作为实际值
                    if (speedResponse.noSpeedTest) {
                        res.getBandwidthValue().setRealValue((Integer) res.getBandwidthValue().getRecommendValue());
                    }
                }
                task.ret.data = JsonUtil.toJson(res);
            }
        }
        // Bandwidth is checked before latency, so when both fail the task gets code 9021. Only
        // when neither fails does the task move on with result.next instead of being marked FAIL.
        if (isBandwidthNotSupport) {
            Logger2.w("Launcher", "isBandwidthNotSupport");
            task.ret.code = 9021;
            task.ret.msg = "\u5e26\u5bbd\u4e0d\u6ee1\u8db3\u8981\u6c42\uff0c\u8bf7\u5207\u6362\u7f51\u7edc\u540e\u91cd\u8bd5";

        } else if (isLatencyNotSupport) {
            Logger2.w("Launcher", "isLatencyNotSupport");
            task.ret.code = 9022;
            task.ret.msg = "\u5ef6\u8fdf\u4e0d\u6ee1\u8db3\u8981\u6c42\uff0c\u8bf7\u5207\u6362\u7f51\u7edc\u540e\u91cd\u8bd5";
        } else {
            result.next(task);
            return;
        }
        task.process.onStatusChange(task, OpenTaskStatus.FAIL);
        result.finish(task);
    }

    /**
     * Copies the server's code and message into the task, marks it FAIL and finishes it.
     */
    private static void failNetworkTest(OpenTask task, HandlerResult result, int code, String msg, JSONObject data) {
        task.ret.code = code;
        task.ret.msg = msg;
        task.process.onStatusChange(task, OpenTaskStatus.FAIL);
        result.finish(task);
    }

}
