/*
 * Holds a measured bandwidth plus server-sent Mbps thresholds for four quality levels, in a base
 * set, a 1080p set and a 1081p set. It decides which quality a stream may use and whether the
 * network is good enough. A gaming size of "2496*1080" selects the 1081p set and "1920*1080" the
 * 1080p set, but only when that set's bluray threshold is positive; otherwise the base set
 * applies. Each threshold is multiplied by 1024 * 1024 and compared with bitsPerSecond, which has
 * no SerializedName and so maps to its own field name.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.zy16163.cloudphone.core.RuntimeConfig;
import com.google.gson.annotations.SerializedName;

public class QualityInfo extends SimpleHttp.Response {
    /**
     * Measured throughput in bits per second; every threshold comparison and both unit conversions
     * use this value.
     */
    public long bitsPerSecond;
    @SerializedName("speed_url")
    public String speedUrl;
    @SerializedName("no_speed_test")
    public boolean noSpeedTest = false;

    @SerializedName("min_bandwidth_limit_switch")
    public boolean minBandwidthLimitSwitch = false;
    @SerializedName("min_latency_limit_switch")
    public boolean minLatencyLimitSwitch = false;

    @SerializedName("bluray")
    public int blurayMbps;
    @SerializedName("high")
    public int highMbps;
    @SerializedName("middle")
    public int middleMbps;
    @SerializedName("low")
    public int lowMbps;

    @SerializedName("default_quality")
    public String defaultQuality = "middle";

    @SerializedName("bluray_1080p")
    public int bluray1080pMbps;
    @SerializedName("high_1080p")
    public int high1080pMbps;
    @SerializedName("middle_1080p")
    public int middle1080pMbps;
    @SerializedName("low_1080p")
    public int low1080pMbps;
    @SerializedName("default_quality_1080p")
    public String defaultQuality1080p = "middle";

    @SerializedName("bluray_1081p")
    public int bluray1081pMbps;
    @SerializedName("high_1081p")
    public int high1081pMbps;
    @SerializedName("middle_1081p")
    public int middle1081pMbps;
    @SerializedName("low_1081p")
    public int low1081pMbps;
    @SerializedName("default_quality_1081p")
    public String defaultQuality1081p = "middle";

    /**
     * Picks the threshold set for the size and then defers to the selected quality, so the same
     * bandwidth can pass at 720p and fail at 1081p.
     */
    private boolean supportsGamingSize(String gamingSize) {
        if ("2496*1080".equals(gamingSize)
                && bluray1081pMbps > 0) {
            return meetsConfiguredQuality(bitsPerSecond, bluray1081pMbps, high1081pMbps, middle1081pMbps, low1081pMbps);
        } else if ("1920*1080".equals(gamingSize)
                && bluray1080pMbps > 0) {
            return meetsConfiguredQuality(bitsPerSecond, bluray1080pMbps, high1080pMbps, middle1080pMbps, low1080pMbps);
        } else {
            return meetsConfiguredQuality(bitsPerSecond, blurayMbps, highMbps, middleMbps, lowMbps);
        }
    }

    /**
     * Only the threshold for the quality selected in RuntimeConfig counts, and any other value,
     * including null, uses the low threshold. Example: with high selected and highMbps 8, the
     * stream needs at least 8 * 1048576 = 8388608 bits per second.
     */
    private static boolean meetsConfiguredQuality(long bitsPerSecond, int blurayMbps, int highMbps, int middleMbps, int lowMbps) {
        String quality = RuntimeConfig.INSTANCE.getSelectedQuality();
        if ("bluray".equals(quality)) {
            return bitsPerSecond >= blurayMbps * 1024 * 1024L;
        } else if ("high".equals(quality)) {
            return bitsPerSecond >= highMbps * 1024 * 1024L;
        } else if ("middle".equals(quality)) {
            return bitsPerSecond >= middleMbps * 1024 * 1024L;
        } else {
            return bitsPerSecond >= lowMbps * 1024 * 1024L;
        }
    }

    public long getBytePreSeconds() {
        return bitsPerSecond / 8;
    }

    /**
     * Integer division truncates, so 3,000,000 bits per second gives 2, not 2.86.
     */
    public int getMbps() {
        return (int) (bitsPerSecond / (1024 * 1024L));
    }

    /**
     * Three modes in order. With noSpeedTest the server default for the size is returned
     * unchanged. With minBandwidthLimitSwitch the result never falls below the selected quality.
     * Otherwise getQualityLimit grades on bandwidth alone and can return an empty string.
     */
    public String getQuality(String gamingSize) {
        if (noSpeedTest) {
            if ("2496*1080".equals(gamingSize)) {
                return defaultQuality1081p;
            } else if ("1920*1080".equals(gamingSize)) {
                return defaultQuality1080p;
            } else {
                return defaultQuality;
            }
        }
        if (minBandwidthLimitSwitch) {
            if ("2496*1080".equals(gamingSize)
                    && bluray1081pMbps > 0) {
                return qualityForBandwidth(bitsPerSecond, bluray1081pMbps, high1081pMbps, middle1081pMbps);
            } else if ("1920*1080".equals(gamingSize)
                    && bluray1080pMbps > 0) {
                return qualityForBandwidth(bitsPerSecond, bluray1080pMbps, high1080pMbps, middle1080pMbps);
            } else {
                return qualityForBandwidth(bitsPerSecond, blurayMbps, highMbps, middleMbps);
            }
        }
        return getQualityLimit(gamingSize);
    }

    /**
     * Returns an empty string when the 1080p set is not configured, instead of falling back to the
     * base thresholds as getQuality would.
     */
    public String getQuality1080() {
        if (bluray1080pMbps <= 0) {
            return "";
        }
        return getQuality("1920*1080");
    }

    public String getQuality1081() {
        if (bluray1081pMbps <= 0) {
            return "";
        }
        return getQuality("2496*1080");
    }

    public String getQuality720() {
        return getQuality("1280*720");
    }

    // Below bluray, the configured quality acts as a lower bound for the result.
    private static String qualityForBandwidth(long bitsPerSecond, int blurayMbps, int highMbps, int middleMbps) {
        // Example with thresholds of 20, 10 and 5 Mbps and 6 Mbps measured: with high selected the
        // result is high, and with middle or low selected it is middle, since 6 clears the middle
        // threshold. At 3 Mbps with low selected the result is low.
        if (bitsPerSecond >= blurayMbps * 1024 * 1024L) {
            return "bluray";
        }
        String configQuality = RuntimeConfig.INSTANCE.getSelectedQuality();
        if (bitsPerSecond >= highMbps * 1024 * 1024L
                || "high".equals(configQuality)) {
            return "high";
        }
        if (bitsPerSecond >= middleMbps * 1024 * 1024L
                || "middle".equals(configQuality)) {
            return "middle";
        }
        return "low";
    }

    /**
     * Grades from the top down and returns the first level whose threshold is met; below the low
     * threshold it returns an empty string. Example with base thresholds of 20, 10, 5 and 2 Mbps
     * and 4 Mbps measured: bluray, high and middle fail and low passes, so the result is low.
     */
    public String getQualityLimit(String gamingSize) {
        if ("2496*1080".equals(gamingSize)
                && bluray1081pMbps > 0) {
            if (bitsPerSecond >= bluray1081pMbps * 1024 * 1024L) {
                return "bluray";
            } else if (bitsPerSecond >= high1081pMbps * 1024 * 1024L) {
                return "high";
            } else if (bitsPerSecond >= middle1081pMbps * 1024 * 1024L) {
                return "middle";
            } else if (bitsPerSecond >= low1081pMbps * 1024 * 1024L) {
                return "low";
            } else {
                return "";
            }
        } else if ("1920*1080".equals(gamingSize)
                && bluray1080pMbps > 0) {
            if (bitsPerSecond >= bluray1080pMbps * 1024 * 1024L) {
                return "bluray";
            } else if (bitsPerSecond >= high1080pMbps * 1024 * 1024L) {
                return "high";
            } else if (bitsPerSecond >= middle1080pMbps * 1024 * 1024L) {
                return "middle";
            } else if (bitsPerSecond >= low1080pMbps * 1024 * 1024L) {
                return "low";
            } else {
                return "";
            }
        }
        if (bitsPerSecond >= blurayMbps * 1024 * 1024L) {
            return "bluray";
        } else if (bitsPerSecond >= highMbps * 1024 * 1024L) {
            return "high";
        } else if (bitsPerSecond >= middleMbps * 1024 * 1024L) {
            return "middle";
        } else if (bitsPerSecond >= lowMbps * 1024 * 1024L) {
            return "low";
        } else {
            return "";
        }
    }

    /**
     * Checks run in a fixed order. No speed test passes, a non-positive measurement fails, and the
     * bandwidth switch passes. Only then is the selected quality tested against the base
     * thresholds, whatever the size.
     */
    public boolean isNetworkQualitySupportGaming() {
        if (noSpeedTest) {
            return true;
        }
        if (bitsPerSecond <= 0) {
            return false;
        }
        if (minBandwidthLimitSwitch) {
            return true;
        }
        return meetsConfiguredQuality(this.bitsPerSecond, blurayMbps, highMbps, middleMbps, lowMbps);
    }

    /**
     * Same order as the no-argument form, but the last step uses the threshold set chosen by the
     * gaming size.
     */
    public boolean isNetworkQualitySupportGaming(String gamingSize) {
        if (noSpeedTest) {
            return true;
        }
        if (bitsPerSecond <= 0) {
            return false;
        }
        if (minBandwidthLimitSwitch) {
            return true;
        }
        return supportsGamingSize(gamingSize);
    }

    /**
     * Only the base low threshold matters here; a lowMbps of zero lets any measurement pass,
     * including 0.
     */
    public boolean isPass() {
        if (noSpeedTest) {
            return true;
        }
        return bitsPerSecond >= lowMbps * 1024 * 1024L;
    }
}
