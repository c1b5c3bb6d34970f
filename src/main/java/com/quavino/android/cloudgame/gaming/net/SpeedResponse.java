/*
 * Holds bandwidth tiers from the server, in Mbps, for a default size and for the "1920*1080" and
 * "2496*1080" sizes, together with a measured speed in bps, and maps the speed to a quality name
 * or a yes-or-no verdict. A size's own tiers are used only when its bluray threshold is above 0,
 * and the default tiers are used otherwise. When minBandwidthLimitSwitch is on, any positive speed
 * is accepted and quality is chosen by getQualityLevel. When it is off, getQualityLimit applies
 * strict thresholds and can return "". isBandwidthEnough checks only the tier that the user's
 * quality setting selects.
 */
package com.quavino.android.cloudgame.gaming.net;

import com.quavino.android.enhance.network.SimpleHttp;
import com.zy16163.cloudphone.common.GameQualitySettings;
import com.google.gson.annotations.SerializedName;

public class SpeedResponse extends SimpleHttp.Response {
    @SerializedName("high")
    public int high;
    @SerializedName("middle")
    public int middle;
    @SerializedName("low")
    public int low;
    @SerializedName("bluray")
    public int bluray;

    @SerializedName("speed_url")
    public String speedUrl;
    public long bps;

    @SerializedName("no_speed_test")
    public boolean noSpeedTest = false;

    @SerializedName("min_bandwidth_limit_switch")
    public boolean minBandwidthLimitSwitch = false;
    @SerializedName("low_1081p")
    public int low1081p;
    @SerializedName("middle_1081p")
    public int middle1081p;
    @SerializedName("high_1081p")
    public int high1081p;
    @SerializedName("bluray_1081p")
    public int bluray1081p;

    @SerializedName("low_1080p")
    public int low1080p;
    @SerializedName("middle_1080p")
    public int middle1080p;
    @SerializedName("high_1080p")
    public int high1080p;
    @SerializedName("bluray_1080p")
    public int bluray1080p;

    public int getMbps() {
        // Integer division with 1024 * 1024, so 10,000,000 bps gives 9.
        return (int) (bps / (1024 * 1024));
    }

    public long getBytePreSeconds() {
        return bps / 8;
    }

    public boolean isPass() {
        // The trailing L makes the final multiplication long, so low 4 gives 4,194,304 bps.
        return noSpeedTest || bps >= low * 1024 * 1024L;
    }

    public String getQualityLimit(String mSize) {
        // Tiers are checked from bluray down, and the first one the speed meets wins. A speed
        // below low returns "" for unknown.
        if ("2496*1080".equals(mSize) && bluray1081p > 0) {
            if (bps >= (bluray1081p * 1024 * 1024L)) {
                return "bluray";
            } else if (bps >= (high1081p * 1024 * 1024L)) {
                return "high";
            } else if (bps >= (middle1081p * 1024 * 1024L)) {
                return "middle";
            } else if (bps >= (low1081p * 1024 * 1024L)) {
                return "low";
            } else {
                return "";
            }
        }

        if ("1920*1080".equals(mSize) && bluray1080p > 0) {
            if (bps >= (bluray1080p * 1024 * 1024L)) {
                return "bluray";
            } else if (bps >= (high1080p * 1024 * 1024L)) {
                return "high";
            } else if (bps >= (middle1080p * 1024 * 1024L)) {
                return "middle";
            } else if (bps >= (low1080p * 1024 * 1024L)) {
                return "low";
            } else {
                return "";
            }
        }

        if (bps >= (bluray * 1024 * 1024L)) {
            return "bluray";
        } else if (bps >= (high * 1024 * 1024L)) {
            return "high";
        } else if (bps >= (middle * 1024 * 1024L)) {
            return "middle";
        } else if (bps >= (low * 1024 * 1024L)) {
            return "low";
        } else {
            return "";
        }
    }

    /**
     * 判断网络情况是否支持云游戏
     */
    public boolean isNetworkQualitySupportGaming() {
        // When the minimum-bandwidth switch is on, any measured speed above 0 is enough. A speed
        // of 0 still goes through the tier check.
        if (minBandwidthLimitSwitch && bps > 0) {
            return true;
        }
        return isBandwidthEnough(bps, bluray, high, middle, low);
    }

    /**
     * 判断网络情况是否支持云游戏
     */
    public boolean isNetworkQualitySupportGaming(String mSize) {
        if (minBandwidthLimitSwitch && bps > 0) {
            return true;
        }
        if ("2496*1080".equals(mSize) && bluray1081p > 0) {
            return isBandwidthEnough(bps, bluray1081p, high1081p, middle1081p, low1081p);

        }

        if ("1920*1080".equals(mSize) && bluray1080p > 0) {
            return isBandwidthEnough(bps, bluray1080p, high1080p, middle1080p, low1080p);

        }
        return isBandwidthEnough(bps, bluray, high, middle, low);
    }


    public static boolean isBandwidthEnough(long speed, int bluray, int high, int middle, int low) {
        boolean isQualityEnough = true;
        String qualityType = GameQualitySettings.INSTANCE.getQualityType();
        // Checks only the threshold for the user's chosen quality. Any value other than bluray,
        // high or middle, including null, falls back to the low threshold.
        if ("bluray".equals(qualityType)) {
            if (speed < bluray * 1024 * 1024L) {
                isQualityEnough = false;
            }
        } else if ("high".equals(qualityType)) {
            if (speed < high * 1024 * 1024L) {
                isQualityEnough = false;
            }
        } else if ("middle".equals(qualityType)) {
            if (speed < middle * 1024 * 1024L) {
                isQualityEnough = false;
            }
        } else {
            if (speed < low * 1024 * 1024L) {
                isQualityEnough = false;
            }
        }
        return isQualityEnough;
    }

    public static String getQualityLevel(long speed, int bluray, int high, int middle) {
        // Bluray is granted only by speed. High and middle are granted by speed or by a matching
        // user setting. The result never goes below "low", so it never returns "".
        if (speed >= (bluray * 1024 * 1024L)) {
            return "bluray";
        }
        String qualityType = GameQualitySettings.INSTANCE.getQualityType();
        if (speed >= (high * 1024 * 1024L) || "high".equals(qualityType)) {
            return "high";
        } else if (speed >= (middle * 1024 * 1024L) || "middle".equals(qualityType)) {
            return "middle";
        } else {
            return "low";
        }
    }

    public String getQuality(String mSize) {
        // With the switch on, a speed below every threshold still gets "low". With it off,
        // getQualityLimit can return "".
        if (minBandwidthLimitSwitch) {
            if ("2496*1080".equals(mSize) && bluray1081p > 0) {
                return getQualityLevel(bps, bluray1081p, high1081p, middle1081p);

            }
            if ("1920*1080".equals(mSize) && bluray1080p > 0) {
                return getQualityLevel(bps, bluray1080p, high1080p, middle1080p);
            }
            return getQualityLevel(bps, bluray, high, middle);
        }
        // 最低带宽限制开关关闭
        return getQualityLimit(mSize);
    }

    public String getQuality720() {
        // "1280*720" matches neither size branch, so the default tiers always apply.
        return getQuality("1280*720");
    }

    public String getQuality1080() {
        if (bluray1080p <= 0) { // 没有带宽分档就直接返回未知
            return "";
        }
        return getQuality("1920*1080");
    }

    public String getQuality1081() {
        if (bluray1081p <= 0) { // 没有带宽分档就直接返回未知
            return "";
        }
        return getQuality("2496*1080");
    }
}
