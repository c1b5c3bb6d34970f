/*
 * Holds one region's speed-test settings as read from a server response, together with the
 * latency, packet loss and per-IP UDP echo results measured on the device. updateUdpRet copies
 * echo results for each of the region's IPs from a map keyed by IP and port, keeps the lowest
 * latency and loss, and stores the highest weighted score. The pass checks compare these values
 * with the required ones, so score-based checks see 0 until updateUdpRet has recorded a hit. The
 * static helpers pick usable regions from a list, look up a region's resolution type or 1080 flag,
 * and classify a list by region-name prefix.
 */
package com.quavino.gaming.hex;

import android.text.TextUtils;

import com.quavino.android.enhance.network.SimpleHttp;
import com.zy16163.cloudphone.core.NetworkDetector;
import com.zy16163.cloudphone.core.RuntimeConfig;
import com.google.gson.annotations.SerializedName;
import com.zy16163.cloudphone.core.UdpEchoResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionPingResult extends SimpleHttp.Response {

    @SerializedName("region")
    public String region;

    @SerializedName("ping_url")
    public String pingUrl;

    @SerializedName("bandwidth_recommended")
    public int bandwidthRecommended;

    @SerializedName("bandwidth_required")
    public int bandwidthRequired;

    @SerializedName("latency_recommended")
    public int latencyRecommended;

    @SerializedName("latency_required")
    public int latencyRequired;

    @SerializedName("resolution_type")
    public String resolutionType;

    @SerializedName("score_required")
    public int scoreRequired;

    @SerializedName("udp_ip")
    public String[] udpIps;

    @SerializedName("udp_port")
    public String udpPort;

    @SerializedName("ping_weight")
    public int pingWeight;

    @SerializedName("loss_weight")
    public int lossWeight;

    //运营商权重
    @SerializedName("isp_weight")
    public int ispWeight;

    @SerializedName("load_weight")
    public int loadWeight;

    @SerializedName("isp")
    public int isp;

    @SerializedName("network_test_method")
    public String networkTestMethod;

    //丢包率
    @SerializedName("packet_loss_recommended")
    public float packetLossRecommended;

    //丢包率
    @SerializedName("packet_loss_required")
    public float packetLossRequired;

    // 不需要执行选区测速时，默认有权限、视为通过
    @SerializedName("no_speed_test")
    public boolean noSpeedTest = false;

    // false or field not exist -> allowed. true -> allowed only when forceAllowed
    @SerializedName("is_1080")
    public boolean is1080 = false;

    private boolean isTestAllowed() {
        return !is1080 || forceAllowed;
    }

    /**
     * 区域测试延迟
     */
    public long latency = NetworkDetector.instance.current().getLatency();

    /**
     * 丢包率
     */
    public float packetLoss = 1f;


    /**
     * One slot per udpIps entry after updateUdpRet; a slot stays null when the map had no result
     * for that IP, and the array is null until updateUdpRet first runs.
     */
    public UdpEchoResult[] udpResults = null;

    /**
     * Highest value from getScores, set only when updateUdpRet finds at least one result;
     * isScorePass compares against it.
     */
    public float maxScore = 0;

    /**
     * The caller sets this to let an is1080 region be tested.
     */
    public boolean forceAllowed = false;

    /**
     * 延迟是否通过
     */
    public boolean latencyPass() {
        // latency starts as the detector's reading at construction, and updateUdpRet only lowers
        // it; the comparison is strict, so a latency equal to latencyRequired fails.
        return latency < latencyRequired;
    }

    /**
     * 丢包率必须低于要求值
     */
    public boolean pckLossPass() {
        // packetLoss starts at 1, so without echo results this passes only when packetLossRequired
        // is above 1.
        return packetLoss < packetLossRequired;
    }

    /**
     * 是否通过测速
     */
    public boolean pass() {
        // noSpeedTest overrides everything, followed by the is1080 gate; when per-IP results
        // exist, one IP under both the loss and ping limits is enough, and the score is not used.
        if (noSpeedTest) {
            return true;
        }
        if (!isTestAllowed()) {
            return false;
        }
        if (udpResults != null) {
            for (UdpEchoResult ret : udpResults) {
                if (ret != null && ret.getLossRate() < packetLossRequired && ret.getPingMs() < latencyRequired) {
                    return true;
                }
            }
            // Results exist but none met both limits, including the case where every slot is null.
            return false;
        } else {
            // Without per-IP results, echo regions fall back to the stored score and other regions
            // to latency alone.
            if (isUdpTest()) {
                return isScorePass();
            }
            return latencyPass();
        }
    }

    /**
     * 获取最大的score
     */
    public float getMaxScore() {
        // Starts at 0, so an empty or missing result array gives 0.
        float maxScore = 0;
        float[] scores = getScores();
        for (float score : scores) {
            if (score > maxScore) {
                maxScore = score;
            }
        }
        return maxScore;
    }

    /**
     * 获取最大score的下标
     */
    public int getMaxScoreIndex() {
        // Returns -1 when no score exceeds 0; ties keep the earliest index, because only a
        // strictly larger score moves it.
        float maxScore = 0;
        int idx = -1;
        float[] scores = getScores();
        for (int i = 0; i < scores.length; i++) {
            float score = scores[i];
            if (score > maxScore) {
                maxScore = score;
                idx = i;
            }
        }
        return idx;
    }

    /**
     * 更新检测结果
     */
    public boolean updateUdpRet(Map<String, UdpEchoResult> si) {
        // Without IPs or a port, nothing changes and false is returned.
        if (udpIps == null || udpIps.length == 0 || TextUtils.isEmpty(udpPort)) {
            return false;
        }
        boolean hit = false;
        // The previous results are discarded even if no key matches, which leaves an all-null
        // array that pass then treats as a failure.
        udpResults = new UdpEchoResult[udpIps.length];
        for (int i = 0; i < udpIps.length; i++) {
            String ip = udpIps[i];
            String key = ip + ":" + udpPort;
            if (si.containsKey(key)) {
                hit = true;
                UdpEchoResult ret = si.get(key);
                udpResults[i] = ret;
                if (ret != null) {
                    // Only lowers the values; packetLoss starting at 1 and latency starting at the
                    // detector reading act as upper bounds.
                    latency = Math.min(latency, ret.getPingMs());
                    packetLoss = Math.min(packetLoss, ret.getLossRate());
                }
            }
        }

        // On a miss, maxScore keeps its old value.
        if (hit) {
            maxScore = getMaxScore();
        }

        return hit;
    }

    /**
     * Each IP's score is the isp weight (given only to the IP at index isp), plus lossWeight times
     * the delivery rate, plus how far the ping is below pingWeight, plus loadWeight. With
     * ispWeight 20, lossWeight 50, pingWeight 100, loadWeight 10, loss 0.1 and ping 30 ms, index
     * isp scores 20+45+70+10=145 and other indexes score 125; a ping of 120 ms adds 0 for the ping
     * term. Missing results score 0.
     */
    public float[] getScores() {
        if (udpResults == null) {
            return new float[0];
        }

        float[] ret = new float[udpResults.length];
        for (int i = 0; i < udpResults.length; i++) {
            UdpEchoResult rd = udpResults[i];
            if (rd == null) {
                ret[i] = 0;
                continue;
            }

            int ispWeight = isp == i ? this.ispWeight : 0;
            ret[i] = ispWeight + lossWeight * (1 - rd.getLossRate()) + Math.max(0, pingWeight - rd.getPingMs()) + loadWeight;
        }
        return ret;
    }

    /**
     * Per-IP inputs behind the scores, as float values, with an empty map for IPs that had no
     * result.
     */
    public Map[] getRawData() {
        if (udpResults == null) {
            return new HashMap[0];
        }

        HashMap[] ret = new HashMap[udpResults.length];
        for (int i = 0; i < udpResults.length; i++) {
            UdpEchoResult rd = udpResults[i];
            if (rd == null) {
                ret[i] = new HashMap(0);
                continue;
            }
            ret[i] = new HashMap(3);
            ret[i].put("isp", isp == i ? (float) ispWeight : 0f);
            ret[i].put("ping_ms", (float) rd.getPingMs());
            ret[i].put("loss_rate", rd.getLossRate());
        }
        return ret;
    }

    /**
     * Loss of the best-scoring IP, falling back to the lowest loss seen overall when no IP has a
     * positive score.
     */
    public float getPckLossForUser() {
        int idx = getMaxScoreIndex();
        if (udpResults != null && idx >= 0 && idx < udpResults.length) {
            UdpEchoResult data = udpResults[idx];
            if (data != null) {
                return data.getLossRate();
            }
        }
        return packetLoss;
    }

    /**
     * Only echo regions use the best-scoring IP's ping; other regions report the lowest latency.
     */
    public long getLatencyForUser() {
        if (isUdpTest()) {
            int idx = getMaxScoreIndex();
            if (udpResults != null && idx >= 0 && idx < udpResults.length) {
                UdpEchoResult data = udpResults[idx];
                if (data != null) {
                    return data.getPingMs();
                }
            }
        }
        return latency;
    }

    /**
     * Concrete list type that isNoTestBandwidthRegion and isNoCGRegion check with instanceof; a
     * plain list makes both return false.
     */
    public static class RegionPingResultList extends ArrayList<RegionPingResult> {

        @Override
        public boolean add(RegionPingResult regionPingResult) {
            return super.add(regionPingResult);
        }
    }

    /**
     * A region is usable when the config succeeded, when speed and UDP tests are both skippable,
     * when an echo region passes its score, or when a non-echo region passes pass() or speed tests
     * are skippable. Echo regions never reach pass() here, so noSpeedTest does not help them; the
     * input order is kept.
     */
    public static List<String> getRegion(boolean isConfigSuc, List<RegionPingResult> regionPingResults) {
        ArrayList<String> availables = new ArrayList<>();
        if (regionPingResults == null || regionPingResults.isEmpty()) {
            return availables;
        }
        for (RegionPingResult regionPingResult : regionPingResults) {
            if (isConfigSuc
                    || (RuntimeConfig.INSTANCE.isSpeedTestSkippable() && RuntimeConfig.INSTANCE.isUdpTestSkippable())
                    || (regionPingResult.isUdpTest() && regionPingResult.isScorePass())
                    || (!regionPingResult.isUdpTest() && (regionPingResult.pass() || RuntimeConfig.INSTANCE.isSpeedTestSkippable()))) {
                availables.add(regionPingResult.region);
            }
        }
        return availables;
    }

    /**
     * The first entry with the given region wins; an empty string is returned when none match,
     * though a matching entry's own value may be null.
     */
    public static String getResolutionType(List<RegionPingResult> regionPingResults, String waRegion) {
        if (regionPingResults == null || regionPingResults.isEmpty()) {
            return "";
        }
        for (RegionPingResult regionPingResult : regionPingResults) {
            if (regionPingResult.region != null && regionPingResult.region.equals(waRegion)) {
                return regionPingResult.resolutionType;
            }
        }

        return "";
    }

    /**
     * Returns the first matching entry's is1080 flag, or false when none match.
     */
    public static boolean is1080P(List<RegionPingResult> regionPingResults, String waRegion) {
        if (regionPingResults == null || regionPingResults.isEmpty()) {
            return false;
        }
        for (RegionPingResult regionPingResult : regionPingResults) {
            if (regionPingResult.region != null && regionPingResult.region.equals(waRegion)) {
                return regionPingResult.is1080;
            }
        }

        return false;
    }

    /**
     * True when no entry is an isAliRegion region, which includes an empty list; any other object
     * type gives false.
     */
    public static boolean isNoTestBandwidthRegion(Object datas) {
        if (datas instanceof RegionPingResultList) {
            RegionPingResultList regionPingResults = (RegionPingResultList) datas;
            boolean ret = true;
            for (RegionPingResult regionPingResult : regionPingResults) {
                if (regionPingResult.isOnlyTestBandWidthRegion()) {
                    ret = false;
                }
            }
            return ret;
        } else {
            return false;
        }
    }

    /**
     * True when no entry is a CG region, meaning every region name has one of the hmy, hsz or ali
     * prefixes; an empty list gives true.
     */
    public static boolean isNoCGRegion(Object datas) {
        if (datas instanceof RegionPingResultList) {
            RegionPingResultList regionPingResults = (RegionPingResultList) datas;
            boolean ret = true;
            for (RegionPingResult regionPingResult : regionPingResults) {
                if (regionPingResult.isCGRegion()) {
                    ret = false;
                }
            }
            return ret;
        } else {
            return false;
        }
    }

    public boolean isOnlyTestBandWidthRegion() {
        return isAliRegion();
    }

    public boolean isHmyRegion() {
        return !TextUtils.isEmpty(region) && region.startsWith("hmy");
    }

    /**
     * A null or empty region counts as a CG region, because each prefix check needs a non-empty
     * name.
     */
    public boolean isCGRegion() {
        return !isHmyRegion() && !isHszRegion() && !isAliRegion();
    }


    public boolean isHszRegion() {
        return !TextUtils.isEmpty(region) && region.startsWith("hsz");
    }

    public boolean isAliRegion() {
        return !TextUtils.isEmpty(region) && region.startsWith("ali");
    }

    public boolean isWLRegion() {
        return !TextUtils.isEmpty(region) && region.startsWith("wl_");
    }

    /**
     * Only the exact value echo selects score-based checks; null or any other method uses latency.
     */
    public boolean isUdpTest() {
        return "echo".equals(networkTestMethod);
    }

    /**
     * Strictly greater; maxScore is 0 until updateUdpRet records a hit, so even a required score
     * of 0 fails.
     */
    public boolean isScorePass() {
        return maxScore > scoreRequired;
    }

    /**
     * For echo regions, the delay check and the loss check both reduce to the same score check.
     */
    public boolean isDelayPass() {
        if (noSpeedTest) {
            return true;
        }
        return isUdpTest() ? isScorePass() : latencyPass();
    }

    public boolean isPckLossPass() {
        if (noSpeedTest) {
            return true;
        }
        return isUdpTest() ? isScorePass() : pckLossPass();
    }
}
