/*
 * Decides whether the network bandwidth is good enough for gaming. It reuses a cached QualityInfo
 * when that result already supports gaming and no network change has been seen. Otherwise it
 * requests the speed-test config and stores it in the LauncherCache. It then either skips
 * measurement (server flag, client feature, or quality already sufficient) or runs NetworkDetector
 * and records the measured bps. Every path except a failed config request and a user abort ends in
 * result.next, and isBandwidthNotSupport lets other code query the stored outcome.
 */
package com.quavino.gaming.core.launcherv2.handler;

import android.text.TextUtils;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.DynamicDomain;
import com.quavino.gaming.core.launcherv2.LauncherCache;
import com.quavino.gaming.core.launcherv2.OpenTask;
import com.quavino.gaming.core.launcherv2.OpenTaskStatus;
import com.quavino.gaming.core.launcherv2.SpeedTestStore;
import com.quavino.gaming.hex.QualityInfo;
import com.zy16163.cloudphone.core.ApiGetter;
import com.zy16163.cloudphone.core.AbstractGetRequest;
import com.zy16163.cloudphone.core.ClientFeatures;
import com.zy16163.cloudphone.core.HandlerResult;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.NetworkCallback;
import com.zy16163.cloudphone.core.NetworkDetector;
import com.zy16163.cloudphone.core.ServiceLocator;

import org.json.JSONObject;

public class BandwidthHandler extends ILauncherHandler {
    public HandlerResult handle(LauncherCache sp, OpenTask openTask) {
        if (openTask.isAbortByUser()) {
            return abortTask(openTask);
        }
        // The start time is kept for the duration log written after real detection finishes.
        long beginMs = System.currentTimeMillis();
        openTask.process.onStatusChange(openTask, OpenTaskStatus.BANDWIDTH_DETECTING);

        // The null check keeps one listener per cache across repeated launches; without it each
        // launch would register another listener with ServiceLocator.
        if (sp.mNetWorkChangeListener == null) {
            ANetWorkChangeListener listener = new ANetWorkChangeListener(sp);
            sp.mNetWorkChangeListener = listener;
            ServiceLocator.register(listener);
        }
        final QualityInfo bandWidthResponse = sp.getSpeedResponse(openTask);
        Logger2.infoArgs("Launcher", "pending start bandwidth detect", bandWidthResponse);
        final HandlerResult result = new HandlerResult();

        // A cached result is reused only if it already supports gaming and no network change was
        // seen. A change sets mHasNetworkChange through the listener and forces a fresh request.
        if (bandWidthResponse != null && bandWidthResponse.isNetworkQualitySupportGaming() && !sp.mHasNetworkChange) {
            result.next(openTask);
            Logger2.info("Launcher", "using cache bandwidth");
            return result;
        }
        new AbstractGetRequest<QualityInfo>(ApiGetter.getSpeedTestUrl()) {
            {
                // game_type is always sent; in merchant mode the configured merchant code is sent
                // in place of the game code.
                this.body.put("game_type", openTask.req.gameType);
                if (ApiGetter.isMerchantMode()) {
                    this.body.put("merchant_code", NApi.getIns().getConfig().MERCHANT_CODE);
                } else {
                    this.body.put("game_code", openTask.req.gameCode);
                }

                this.successCallback = (bandwidth) -> onSpeedResponse(openTask, result, sp, beginMs, bandwidth);
                this.failCallback = (code, msg, data) -> onSpeedTestFailed(openTask, result, code, msg, data);
            }

            private static void onSpeedTestFailed(OpenTask openTask, HandlerResult result, int code, String msg, JSONObject data) {
                openTask.ret.code = code;
                openTask.ret.msg = msg;
                openTask.process.onStatusChange(openTask, OpenTaskStatus.FAIL);
                result.finish(openTask);
            }


            private void onSpeedResponse(OpenTask openTask, HandlerResult result, LauncherCache sp, long beginMs, QualityInfo bandwidth) {
                // The user may abort while the request is in flight, so the flag is checked again
                // before the cache is touched.
                if (openTask.isAbortByUser()) {
                    finishAborted(openTask, result);
                    return;
                }
                // The response is stored before any branch, so isBandwidthNotSupport and later
                // handlers see it even when measurement is skipped.
                sp.setSpeedResponse(openTask, bandwidth);
                if (bandwidth.noSpeedTest) {
                    Logger2.info("Launcher", "noSpeedTest is on,skipping real test");
                    result.next(openTask);
                } else {
                    if (ClientFeatures.isDisableBandwidthTest(openTask.req)) {
                        Logger2.info("Launcher", "clientFeature:isDisableBandWidthTest is open");
                        // With the test disabled by client feature, the cached bps is set to
                        // Long.MAX_VALUE in place of a measurement.
                        sp.setSpeedResponseBps(Long.MAX_VALUE);
                        result.next(openTask);
                    } else if (bandwidth.isNetworkQualitySupportGaming()) {
                        Logger2.info("Launcher", "bps:" + bandwidth.bitsPerSecond + ",minBandwidthLimitSwitch: " + bandwidth.minBandwidthLimitSwitch + ",noSpeedTest:" + bandwidth.noSpeedTest + ",skipping real test");
                        result.next(openTask);
                    } else {
                        Logger2.info("Launcher", "real start bandwidth detect");
                        // The detector URL is built from the response's speedUrl through
                        // DynamicDomain, and its callback runs onDetectResult.
                        NetworkDetector.detectBandwidth(DynamicDomain.ins().getFpUrl(bandwidth.speedUrl), (url, bps, error) -> {
                            onDetectResult(openTask, result, beginMs, sp, url, bps, error);
                        });
                    }
                }
            }

            private void onDetectResult(OpenTask openTask, HandlerResult result, long beginMs, LauncherCache sp, String url, long bps, Exception error) {
                if (openTask.isAbortByUser()) {
                    finishAborted(openTask, result);
                } else {
                    Logger2.info("Launcher", "bandwidth take " + (System.currentTimeMillis() - beginMs) + "ms");
                    // A finished measurement clears the network-change flag and disableCache, so
                    // the cache-hit check can reuse this result on a later launch if its quality
                    // supports gaming.
                    sp.mHasNetworkChange = false;
                    sp.disableCache = false;
                    // A measured bps is stored only when the detector returned a URL and no error.
                    // Otherwise the fetched config stays as it is and the task still continues.
                    if (!TextUtils.isEmpty(url) && error == null) {
                        Logger2.info("Launcher", "detectBandWidth, url: " + url + ", bps: " + bps);
                        sp.setSpeedResponseBps(bps);
                        SpeedTestStore.setBandwidth(bps);
                    }
                    isSpeedTestSupported(sp.getSpeedResponse(openTask));
                    result.next(openTask);
                }
            }
        }.send();
        return result;
    }

    private static boolean isSpeedTestSupported(QualityInfo resp) {
        // Either gaming-level quality or minBandwidthLimitSwitch counts as supported; a null
        // response counts as unsupported.
        return resp != null && (resp.isNetworkQualitySupportGaming() || resp.minBandwidthLimitSwitch);
    }

    public static boolean isBandwidthNotSupport(LauncherCache sp, OpenTask task) {
        return !isSpeedTestSupported(sp.getSpeedResponse(task));
    }

    public static final class ANetWorkChangeListener implements NetworkCallback {
        final LauncherCache sp;

        ANetWorkChangeListener(LauncherCache launcherSp) {
            this.sp = launcherSp;
        }

        public void onNetworkConnected() {
        }

        public void onNetworkDisconnected() {
        }

        /**
         * A network change marks the cached bandwidth as stale and also clears the cache held by
         * mNetworkTestHandler.
         */
        @Override
        public void onNetworkChanged() {
            sp.mHasNetworkChange = true;
            sp.mNetworkTestHandler.clearCache();
        }
    }
}
