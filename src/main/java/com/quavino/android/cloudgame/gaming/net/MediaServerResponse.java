/*
 * Holds one media-server region entry parsed from JSON through SerializedName fields, plus the
 * network-test results measured on the client, and decides whether that region qualifies for play.
 * The per-endpoint latencies must first be stored through updateUdpRet, which sets udpLatencyList,
 * the best latency and loss, and maxScore. The pass and score methods then read that state, and
 * getScores feeds both getMaxScore and getMaxScoreIndex. Static helpers filter and query lists of
 * responses by region name, and check whether a MediaServerResponses list holds any region of a
 * given prefix.
 */
package com.quavino.android.cloudgame.gaming.net;

import android.text.TextUtils;

import com.quavino.android.enhance.network.SimpleHttp;
import com.zy16163.cloudphone.common.GameQualitySettings;
import com.google.gson.annotations.SerializedName;
import com.zy16163.cloudphone.common.LatencyConfig;
import com.zy16163.cloudphone.common.RegionDebugSwitch;
import com.zy16163.cloudphone.common.UdpLatency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaServerResponse extends SimpleHttp.Response {
    @SerializedName("region")
    public String region;
    @SerializedName("isp")
    public int isp;
    @SerializedName("load")
    public int load;
    @SerializedName("latency_required")
    public int latencyRequired;
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("packet_loss_required")
    public float packetLossRequired;
    @SerializedName("bandwidth_required")
    public int bandwidthRequired;
    @SerializedName("ping_url")
    public String pingUrl;
    @SerializedName("speed_url")
    public String speedUrl;

    @SerializedName("no_speed_test")
    public boolean noSpeedTest = false;

    @SerializedName("udp_ip")
    public String[] udpIp;
    @SerializedName("udp_port")
    public String udpPort;

    @SerializedName("resolution_type")
    public String resolutionType;
    @SerializedName("is_1080")
    public boolean is1080 = false;

    @SerializedName("load_weight")
    public int loadWeight;
    @SerializedName("ping_weight")
    public int pingWeight;
    @SerializedName("loss_weight")
    public int lossWeight;
    @SerializedName("isp_weight")
    public int ispWeight;

    @SerializedName("latency_recommended")
    public int latencyRecommended;
    @SerializedName("packet_loss_recommended")
    public float packetLossRecommended;
    @SerializedName("bandwidth_recommended")
    public int bandwidthRecommended;

    @SerializedName("score_required")
    public int scoreRequired;

    @SerializedName("valid")
    public boolean valid;
    @SerializedName("network_test_method")
    public String networkTestMethod;

    @SerializedName("gateway_url")
    public String gatewayUrl;
    @SerializedName("name")
    public String name;
    @SerializedName("ip")
    public String ip;
    @SerializedName("port")
    public int port;
    @SerializedName("private")
    public boolean privates;

    /**
     * Starts at the configured default and is only ever lowered by updateUdpRet, which keeps the
     * smallest latency over all measured endpoints.
     */
    public long latencyMs = LatencyConfig.Companion.getInstance().getDefaultLatencyMs();
    /**
     * Starts at 1, the worst loss ratio, so the first measured loss replaces it through Math.min.
     */
    public float mPckLoss = 1;

    /**
     * Indexed like udpIp: slot i holds the result for udpIp[i] with udpPort, or null when that
     * endpoint was not measured.
     */
    public UdpLatency[] udpLatencyList = null;
    public float maxScore = 0;

    public boolean bandwidthSupport1080 = false;

    public boolean isUdpTest() {
        // Only the exact string "echo" selects the UDP score path; null or any other method uses
        // the plain latency and loss thresholds.
        return "echo".equals(networkTestMethod);
    }

    public boolean isDelayPass() {
        if (noSpeedTest) {
            return true;
        }
        if (isUdpTest()) {
            return isScorePass();
        } else {
            return latencyPass();
        }
    }

    public boolean latencyPass() {
        // The comparison is strict, so with latencyRequired 50 a latency of exactly 50 ms fails.
        return latencyMs < latencyRequired;
    }


    public boolean isCGRegion() {
        // True when region is null or empty, because none of the three prefix checks match then.
        return !isHmyRegion() && !isHszRegion() && !isAliRegion();
    }

    public boolean isHmyRegion() {
        return !TextUtils.isEmpty(region) && region.startsWith("hmy");
    }

    public boolean isHszRegion() {
        return !TextUtils.isEmpty(region) && region.startsWith("hsz");
    }

    public boolean isAliRegion() {
        return !TextUtils.isEmpty(region) && region.startsWith("ali");
    }

    public boolean isOnlyTestBandWidthRegion() {
        return isAliRegion();
    }

    public boolean pckLossPass() {
        return mPckLoss < packetLossRequired;
    }

    public boolean isPckLossPass() {
        if (noSpeedTest) {
            return true;
        }
        if (isUdpTest()) {
            return isScorePass();
        } else {
            return pckLossPass();
        }
    }

    public boolean isScorePass() {
        // Strict comparison. maxScore stays 0 until updateUdpRet finds a result, so any
        // scoreRequired of 0 or more fails before that.
        return maxScore > scoreRequired;
    }

    /**
     * 综合是否符合标准, 如果选择线路使用, 则判断 rtt 和 packet loss
     */
    public boolean pass() {
        // The noSpeedTest flag overrides every check, including the 1080 bandwidth requirement
        // below.
        if (noSpeedTest) {
            return true;
        }
        if (this.is1080 && !this.bandwidthSupport1080) {
            return false;
        }

        // Once UDP results exist they decide the outcome, whatever the test method. One endpoint
        // with both loss and latency under the thresholds is enough, and an array holding only
        // null slots fails.
        if (udpLatencyList != null) {
            for (UdpLatency latency : udpLatencyList) {
                if (latency == null) continue;
                if (latency.getPacketLoss() < packetLossRequired && latency.getLatencyMs() < latencyRequired) {
                    return true;
                }
            }
            return false;
        }
        if (isUdpTest()) {
            return isScorePass();
        } else {
            return latencyPass();
        }
    }

    public long getLatencyForUser() {
        if (isUdpTest()) {
            // Reports the latency of the best-scoring endpoint. Otherwise it falls back to the
            // best latency across all endpoints, for example when every score is 0 and the index
            // is -1.
            int index = getMaxScoreIndex();
            if (udpLatencyList != null
                    && index >= 0
                    && index < udpLatencyList.length
                    && udpLatencyList[index] != null) {
                return udpLatencyList[index].getLatencyMs();
            }
        }
        return latencyMs;
    }

    public static List<String> getRegion(List<MediaServerResponse> responses) {
        List<String> result = new ArrayList<>();
        if (responses != null && !responses.isEmpty()) {
            for (MediaServerResponse response : responses) {
                // Because && binds tighter than ||, the first condition needs both test mode and
                // show-all. A non-UDP region is also kept in test mode even when it fails pass().
                if (GameQualitySettings.INSTANCE.isTestMode() && GameQualitySettings.INSTANCE.isShowAllRegions()
                        || RegionDebugSwitch.INSTANCE.isEnabled()
                        || (response.isUdpTest() && response.isScorePass())
                        || (!response.isUdpTest() && (response.pass() || GameQualitySettings.INSTANCE.isTestMode()))
                ) {
                    result.add(response.region);
                }
            }
        }
        return result;
    }

    public static String getResolutionType(List<MediaServerResponse> responses, String region) {
        // Returns "" when no response matches the region. The first match wins, even if its
        // resolutionType is null.
        String reso = "";
        if (responses != null && !responses.isEmpty()) {
            for (MediaServerResponse response : responses) {
                if (response.region != null && response.region.equals(region)) {
                    reso = response.resolutionType;
                    break;
                }
            }
        }
        return reso;
    }

    public static boolean is1080P(List<MediaServerResponse> responses, String region) {
        boolean is1080 = false;
        if (responses != null && !responses.isEmpty()) {
            for (MediaServerResponse response : responses) {
                if (response.region != null && response.region.equals(region)) {
                    is1080 = response.is1080;
                    break;
                }
            }
        }
        return is1080;
    }

    public static boolean isNoCGRegion(Object obj) {
        if (obj instanceof MediaServerResponses) {
            // Starts true, so an empty list yields true. Any region for which isCGRegion holds
            // flips it to false.
            boolean result = true;
            MediaServerResponses responses = (MediaServerResponses) obj;
            for (MediaServerResponse response : responses) {
                if (response.isCGRegion()) {
                    result = false;
                }
            }
            return result;
        }
        return false;
    }

    public static boolean isNoTestBandwidthRegion(Object obj) {
        if (obj instanceof MediaServerResponses) {
            boolean result = true;
            MediaServerResponses responses = (MediaServerResponses) obj;
            for (MediaServerResponse response : responses) {
                // isOnlyTestBandWidthRegion currently means the region starts with "ali", so the
                // result is true only when no such region is in the list.
                if (response.isOnlyTestBandWidthRegion()) {
                    result = false;
                }
            }
            return result;
        }
        return false;
    }

    public static class MediaServerResponses extends ArrayList<MediaServerResponse> {
        @Override
        public boolean add(MediaServerResponse item) {
            return super.add(item);
        }
    }

    public boolean updateUdpRet(Map<String, UdpLatency> map) {
        // Without endpoints or a port there is nothing to look up, so udpLatencyList and maxScore
        // keep their previous values.
        if (udpIp == null || udpIp.length == 0 || TextUtils.isEmpty(udpPort)) {
            return false;
        }
        boolean ret = false;
        // Replaces any earlier array, so results from a previous call are dropped, while latencyMs
        // and mPckLoss keep their old minimums.
        udpLatencyList = new UdpLatency[udpIp.length];
        for (int i = 0; i < udpIp.length; i++) {
            String ipport = udpIp[i] + ":" + udpPort;
            if (map.containsKey(ipport)) {
                UdpLatency latency = map.get(ipport);
                udpLatencyList[i] = latency;
                if (latency != null) {
                    latencyMs = Math.min(latencyMs, latency.getLatencyMs());
                    mPckLoss = Math.min(mPckLoss, latency.getPacketLoss());
                }
                // A key that is present counts as a hit even when its value is null, so maxScore
                // is recomputed and true is returned.
                ret = true;
            }
        }

        if (ret) {
            maxScore = getMaxScore();
        }

        return ret;
    }

    public Map[] getRawData() {
        if (udpLatencyList == null) {
            return new HashMap[0];
        }
        HashMap[] maps = new HashMap[udpLatencyList.length];
        for (int i = 0; i < udpLatencyList.length; i++) {
            UdpLatency latency = udpLatencyList[i];
            if (latency == null) {
                maps[i] = new HashMap(0);
            } else {
                maps[i] = new HashMap(3);
                // Mirrors the isp term of getScores: the weight is given only to the slot whose
                // index equals isp, and every value is boxed as a Float.
                maps[i].put("isp", isp == i ? (float) ispWeight : 0F);
                maps[i].put("ping_ms", (float) latency.getLatencyMs());
                maps[i].put("loss_rate", latency.getPacketLoss());
            }
        }
        return maps;
    }

    public int getMaxScoreIndex() {
        float[] scores = getScores();
        int index = -1;
        // Starting from 0 with a strict comparison means all-zero scores give -1, and on ties the
        // lowest index wins.
        float max = 0;
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] > max) {
                max = scores[i];
                index = i;
            }
        }
        return index;
    }

    public float getMaxScore() {
        float max = 0;
        float[] scores = getScores();
        for (float score : scores) {
            if (score > max) {
                max = score;
            }
        }
        return max;
    }

    public float getPckLossForUser() {
        int index = getMaxScoreIndex();
        if (udpLatencyList != null
                && index >= 0
                && index < udpLatencyList.length
                && udpLatencyList[index] != null) {
            return udpLatencyList[index].getPacketLoss();
        }
        return mPckLoss;
    }

    public float[] getScores() {
        if (udpLatencyList == null) {
            return new float[0];
        }
        float[] scores = new float[udpLatencyList.length];
        for (int i = 0; i < udpLatencyList.length; i++) {
            UdpLatency latency = udpLatencyList[i];
            if (latency == null) { // 对应 index 的(isp)数据拿到,但是没有 ping 值,数据异常
                scores[i] = 0;
            } else {
                // Example: isp 0 at index 0 with ispWeight 10, lossWeight 50 and loss 0.1,
                // pingWeight 100 and 30 ms, loadWeight 5 gives 10 + 45 + 70 + 5 = 130. The ping
                // term never goes below 0 for slow endpoints.
                scores[i] = (isp == i ? ispWeight : 0)
                        + lossWeight * (1 - latency.getPacketLoss())
                        + Math.max(0L, pingWeight - latency.getLatencyMs())
                        + loadWeight;
            }
        }
        return scores;
    }
}
