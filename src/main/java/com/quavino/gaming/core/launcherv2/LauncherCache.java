/*
 * Holds launch state kept between launches: media-server test results, two bandwidth results split
 * by whether the task's game type uses game speed, the network-test method and a network-change
 * flag. Handlers fill it in. createTicketContent then combines the chosen bandwidth, the latency
 * details and device information into the ticket request body. getUserResult turns the first
 * server with a ping URL into measured and required values for the user.
 */
package com.quavino.gaming.core.launcherv2;

import android.graphics.Point;
import android.text.TextUtils;

import com.quavino.gaming.api.data.LaunchSpeedNotPassData;
import com.zy16163.cloudphone.core.DeviceInfo2;
import com.quavino.gaming.hex.QualityInfo;
import com.quavino.gaming.hex.RegionPingResult;
import com.zy16163.cloudphone.core.ApiGetter;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.GameTypeUtil;
import com.zy16163.cloudphone.core.JsonUtil;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.NetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherCache {

    // 媒体服务器列表
    public List<RegionPingResult> mMediaServerResponse;
    /**
     * Used for game types where GameTypeUtil.usesGameSpeed is true; defaultSpeedResponse covers
     * every other type.
     */
    private QualityInfo gameSpeedResponse;
    private QualityInfo defaultSpeedResponse;
    // 是否有网络切换
    public boolean mHasNetworkChange = false;
    // 是否停止缓存网络测试信息
    public boolean disableCache = false;
    // 网络测试方式
    public String mNetTestMethod = "ping";
    // 监听网络变化
    public NetworkCallback mNetWorkChangeListener = null;

    /**
     * Kept here so cached latency results outlive a single launch.
     */
    public final NetworkTestHandler mNetworkTestHandler = new NetworkTestHandler();

    // 创建延迟详情列表
    public List<Map<String, Object>> createLatencyDetails() {
        // Returns null when servers were never fetched; an empty list gives an empty result.
        // Servers flagged noSpeedTest are left out, so three servers with one flagged give two
        // entries.
        if (mMediaServerResponse == null) {
            return null;
        }
        final List<Map<String, Object>> latencyList = new ArrayList<>();
        for (RegionPingResult ping : mMediaServerResponse) {
            if (ping.noSpeedTest) {
                continue;
            }
            final Map<String, Object> m = new HashMap<>();
            m.put("region", ping.region);
            m.put("delay", ping.latency);
            m.put("scores", ping.getScores());
            m.put("scores_detail", ping.getRawData());
            latencyList.add(m);
        }
        return latencyList;
    }

    public JSONArray createLatencyDetailsJson() {
        return JsonUtil.toJsonArray(createLatencyDetails());
    }

    public JSONObject createTicketContent(OpenTask task, List<String> regions, Map<String, Object> extraT) {
        // x takes getLongSide and y getShortSide, so width is the long side and height the short
        // side whatever the orientation.
        final Point res = new Point(task.req.getLongSide(), task.req.getShortSide());
        final JSONObject content = new JSONObject();
        try {
            // The regions key is omitted entirely when no list is given.
            if (regions != null) {
                final JSONArray regionsJson = new JSONArray(regions);
                content.put("regions", regionsJson);
            }
            content.put("game_code", task.getGameCode());
            content.put("width", res.x);
            content.put("height", res.y);
            content.put("encoders", DeviceInfo2.getEncoders(MainThreadDispatcher.INSTANCE.getApplication()));
            content.put("apk_decoder", DeviceInfo2.getApkDecoder());

            // The caller's map is copied into a new object, so the keys added below do not reach
            // it.
            final JSONObject extra = extraT == null ? new JSONObject() : new JSONObject(extraT);
            extra.put("support_1080", DeviceInfo2.isSupport1080(MainThreadDispatcher.INSTANCE.getApplication()));
            // 检查 带宽 测试结果
            final QualityInfo quality = getSpeedResponse(task);
            // bandwidth is sent only if a result exists for this task's game type.
            if (quality != null) {
                extra.put("bandwidth", quality.getBytePreSeconds());
            }
            extra.put("network_test_info_list", createLatencyDetailsJson());
            extra.put("network_test_method", mNetTestMethod);
            extra.put("dpi", DeviceInfo2.getDpi(MainThreadDispatcher.INSTANCE.getApplication()));
            extra.put("resolution", DeviceInfo2.getResolution(MainThreadDispatcher.INSTANCE.getApplication()));
            // 合作方扩展数据
            extra.put("merchant_ext_data", JsonUtil.toJson(task.req.merchantExtData));
            if (ApiGetter.isSystemIdEnabled()) {
                extra.put("system_id", DeviceInfo2.getAndroidId(MainThreadDispatcher.INSTANCE.getApplication()));
            }
            content.put("extra", extra);
        } catch (JSONException e) {
            Logger2.exception("Launcher", e);
        }
        return content;
    }

    // 获取带宽结果
    public QualityInfo getSpeedResponse(OpenTask task) {
        // Chooses by game type; returns null until setSpeedResponse has stored a result for that
        // type.
        return GameTypeUtil.usesGameSpeed(task.req.gameType) ?
                gameSpeedResponse : defaultSpeedResponse;
    }

    public LaunchSpeedNotPassData getUserResult() {
        // Returns null when no server list exists or no server has a non-empty ping URL.
        if (mMediaServerResponse == null) {
            return null;
        }
        // 取第一个有 pingUrl 的结果
        RegionPingResult data = null;
        for (final RegionPingResult ping : mMediaServerResponse) {
            if (!TextUtils.isEmpty(ping.pingUrl)) {
                data = ping;
                break;
            }
        }
        if (data != null) {
            final LaunchSpeedNotPassData speedNotPassData = new LaunchSpeedNotPassData();
            LaunchSpeedNotPassData.LaunchSpeedValue<Float> pckLossValue = new LaunchSpeedNotPassData.LaunchSpeedValue<>();
            pckLossValue.setRealValue(data.getPckLossForUser());
            pckLossValue.setMinValue(data.packetLossRequired);
            pckLossValue.setRecommendValue(data.packetLossRecommended);
            speedNotPassData.setPckLossValue(pckLossValue);

            LaunchSpeedNotPassData.LaunchSpeedValue<Integer> bandWidthValue = new LaunchSpeedNotPassData.LaunchSpeedValue<>();
            bandWidthValue.setMinValue(data.bandwidthRequired);
            bandWidthValue.setRecommendValue(data.bandwidthRecommended);
            // Real bandwidth is filled in only for a server that skipped the speed test, using its
            // recommended value; otherwise it stays unset.
            if (data.noSpeedTest) {
                bandWidthValue.setRealValue(data.bandwidthRecommended);
            }
            speedNotPassData.setBandwidthValue(bandWidthValue);

            LaunchSpeedNotPassData.LaunchSpeedValue<Long> latencyValue = new LaunchSpeedNotPassData.LaunchSpeedValue<>();
            latencyValue.setRealValue(data.getLatencyForUser());
            // Latency limits are cast to long to match the value type.
            latencyValue.setMinValue((long) data.latencyRequired);
            latencyValue.setRecommendValue((long) data.latencyRecommended);
            speedNotPassData.setLatencyValue(latencyValue);
            return speedNotPassData;
        }
        return null;
    }

    // 是否无 Ping 限制
    public boolean isNoPingLimit() {
        // Checks only the game-speed result, whatever the current task's type.
        return gameSpeedResponse != null && gameSpeedResponse.minLatencyLimitSwitch;
    }

    /**
     * 保存带宽测试结果
     *
     * @param task        任务
     * @param qualityInfo 测试结果
     */
    public void setSpeedResponse(OpenTask task, QualityInfo qualityInfo) {
        // The rate in qualityInfo is overwritten with SpeedTestStore's value before storing;
        // qualityInfo must not be null.
        qualityInfo.bitsPerSecond = SpeedTestStore.getValidBandwidth();

        if (GameTypeUtil.usesGameSpeed(task.req.gameType)) {
            gameSpeedResponse = qualityInfo;
        } else {
            defaultSpeedResponse = qualityInfo;
        }
    }

    /**
     * Applies the same rate to whichever results exist; neither result is created here.
     */
    public void setSpeedResponseBps(long bps) {
        if (gameSpeedResponse != null) {
            gameSpeedResponse.bitsPerSecond = bps;
        }
        if (defaultSpeedResponse != null) {
            defaultSpeedResponse.bitsPerSecond = bps;
        }
    }
}
