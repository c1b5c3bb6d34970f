/*
 * Runs latency tests against the media servers and keeps their results between launches.
 * latencyDetect picks a UDP echo test when the list contains UDP targets and an HTTPS ping test
 * otherwise. It then updates the list and tells the delegate whether any server passed.
 * latencyDetectUsingCache first applies cached results and skips testing when no address changed
 * and a server already passes. init connects NetworkDetector to this class's thread pool and
 * logger once.
 */
package com.quavino.gaming.core.launcherv2;

import com.quavino.gaming.hex.RegionPingResult;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.NetworkDetector;
import com.zy16163.cloudphone.core.ThreadPools;
import com.zy16163.cloudphone.core.UdpEchoResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络测试运行
 */
public class NetworkTestHandler {
    public static final String TAG = "NetworkTestHandler";
    /**
     * Ping delays keyed by address string; changed only through
     * MediaServerUtil.updateMediaAfterTest and emptied by clearCache.
     */
    private final HashMap<String, Long> delayCache = new HashMap<>();
    // UDP 测试结果缓存
    private final Map<String, UdpEchoResult> udpResultCache = new HashMap<>();

    private boolean initialized = false;

    private static void logByLevel(int level, Object[] o) {
        // Level 6 goes to the error log; every other level goes to info.
        if (level == 6) {
            Logger2.error(TAG, Arrays.toString(o));
        } else {
            Logger2.info(TAG, Arrays.toString(o));
        }
    }

    private static void postTask(Runnable r, String tag) {
        // Runs detector work on the shared pool under the given thread name.
        ThreadPools.INSTANCE.executeNamed(tag, r, null);
    }

    private void onPingTestEnd(List<RegionPingResult> msList, OnLatencyDelegate delegate, Map<String, Long> delay) {
        Logger2.info(TAG, "start latency detect end");
        MediaServerUtil.updateMediaAfterTest(msList, delay, delayCache);
        delegate.afterTest(msList, MediaServerUtil.hasMSPass(msList));
    }

    private void onUdpTestEnd(List<RegionPingResult> msList, OnLatencyDelegate delegate, Map<String, UdpEchoResult> udpResultMap, Throwable error) {
        Logger2.info(TAG, "start latency detect end");
        MediaServerUtil.updateMediaAfterUdpTest(msList, udpResultMap);
        // putAll replaces entries with the same key and keeps the others, so the cache grows
        // across tests until clearCache.
        udpResultCache.putAll(udpResultMap);
        delegate.afterTest(msList, MediaServerUtil.hasMSPass(msList));
    }

    /**
     * 清理网络测试缓存
     */
    public void clearCache() {
        udpResultCache.clear();
        delayCache.clear();
    }

    /**
     * 只执行一次的初始化
     */
    public void init() {
        // Later calls return at once, so the detector's executor and logger are set only once per
        // handler.
        if (initialized) {
            return;
        }
        initialized = true;
        final NetworkDetector detector = NetworkDetector.instance;
        detector.config().setExecutor(NetworkTestHandler::postTask);
        detector.config().setLogger(NetworkTestHandler::logByLevel);
    }

    /**
     * 每次都测试
     */
    public void latencyDetect(List<RegionPingResult> msList, OnLatencyDelegate delegate) {
        if (MediaServerUtil.isUdpTest(msList)) {// 是否存在 udp 测试
            Logger2.info(TAG, "start udp latency detect");
            NetworkDetector.udpTest(MediaServerUtil.getUdpString(msList),
                    (udpResultMap, error) -> onUdpTestEnd(msList, delegate, udpResultMap, error));
        } else { // 默认使用 ping 测试
            Logger2.info(TAG, "start https latency detect");
            NetworkDetector.pingTest(MediaServerUtil.getPingString(msList),
                    delay -> onPingTestEnd(msList, delegate, delay));
        }
    }

    /**
     * 先用缓存结果更新列表
     * 地址变化或未通过时重新测试
     */
    public void latencyDetectUsingCache(List<RegionPingResult> msList, OnLatencyDelegate delegate) {
        // Example: if every server address matches the cache and one server passes, the delegate
        // is called at once with true and no test runs. A changed address, or no passing server,
        // triggers a full latencyDetect.
        init();
        // 更新 测试结果 并查看 是否有地址改变
        boolean hasUrlChange = MediaServerUtil.isUdpTest(msList) ?
                MediaServerUtil.updateMediaAfterUdpTest(msList, udpResultCache) :
                MediaServerUtil.updateMediaAfterTest(msList, delayCache, null);
        if (hasUrlChange) { // 如果地址改变了 则重新测试
            this.latencyDetect(msList, delegate);
            return;
        }
        if (MediaServerUtil.hasMSPass(msList)) {
            Logger2.info(TAG, "already pass using default");
            delegate.afterTest(msList, MediaServerUtil.hasMSPass(msList));
        } else {
            this.latencyDetect(msList, delegate);
        }
    }

    /**
     * Receives the updated server list and whether at least one server passed.
     */
    public interface OnLatencyDelegate {
        void afterTest(List<RegionPingResult> msList, boolean hasMsPass);
    }

}
