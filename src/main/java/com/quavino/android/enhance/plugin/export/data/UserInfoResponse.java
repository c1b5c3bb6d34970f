/*
 * Gson-mapped model of a user-info HTTP reply, extending SimpleHttp.Response, whose fields are
 * bound to JSON keys by @SerializedName. Getters derived from those fields pick the account name
 * to display, classify the cloud-mobile tips type, and build the short menu strings for PC coins,
 * PC trial time and mobile free time. sameVipStatus compares two replies by coin balance and PC
 * trial time only.
 */
package com.quavino.android.enhance.plugin.export.data;

import android.text.TextUtils;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;
import com.zy16163.cloudphone.core.TimeFormatter;

public class UserInfoResponse extends SimpleHttp.Response {
    @SerializedName("avatar")
    public String avatar;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("region")
    public String region;

    @SerializedName("region_name")
    public String regionName;

    @SerializedName("live_room")
    public LiveRoom joinedLiveRoom;

    /**
     * Declares no fields, so a JSON object under this key becomes an empty instance and only
     * whether the field is null can be observed; the other empty nested types work the same way.
     */
    public static final class LiveRoom  {}

    @SerializedName("free")
    public Free free;

    public static final class Free  {}

    @SerializedName("user_id")
    public String userId;

    @SerializedName("gateway_url")
    public String gatewayUrl;

    @SerializedName("phone")
    public String phone;

    @SerializedName("email")
    public String email;

    @SerializedName("m_pay_username")
    public String mPayUsername;

    @SerializedName("coins")
    public long coins;

    @SerializedName("vip")
    public Vip vip;

    public static final class Vip  {}

    @SerializedName("yunxin_account")
    public YunXinImAccount yunXinIMAccount;

    public static final class YunXinImAccount  {}

    @SerializedName("is_adult")
    public Boolean isAdult = false;

    @SerializedName("debug")
    public Boolean isDebug = false;

    @SerializedName("bluray")
    public boolean bluray;

    @SerializedName("cloud_pc")
    public  CloudPc cloudPc;

    public static final class CloudPc {}
    @SerializedName("cloud_mobile")
    public  CloudMobile cloudMobile;

    public static final class CloudMobile {}

    @SerializedName("cloud_mobile_data_quota_gb")
    public int cloudMobileDataQuotaGb;

    @SerializedName("cloud_mobile_data_quota_gb_given")
    public int cloudMobileDataQuotaGbGiven;

    @SerializedName("cloud_mobile_recycle_days")
    public int cloudMobileRecycleDays;

    @SerializedName("vip_cloud_mobile_data_quota_gb")
    public int vipCloudMobileDataQuotaGb;

    @SerializedName("vip_cloud_mobile_recycle_days")
    public int vipCloudMobileRecycleDays;

    @SerializedName("cloud_mobile_tips_type")
    public String cloudMobileTipsType;

    @SerializedName("cloud_mobile_recycle_time")
    public long cloudMobileRecycleTime;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("level")
    public int userLevel;

    @SerializedName("growth_value")
    public String growthValue;

    @SerializedName("chatroom_text_color")
    public String chatRoomTextColor;

    /**
     * Read through getCoinsPerMinute, which replaces a non-positive value with 1.0.
     */
    @SerializedName("coins_consume_per_minute")
    public double pcCoinsPerMinute = 1.0D;

    @SerializedName("pc_cooperation")
    public boolean pc_cooperation = false;

    @SerializedName("cooperation")
    public boolean cooperation = false;

    @SerializedName("game_playing")
    public GamePlaying GamePlaying;

    public static final class GamePlaying {}

    @SerializedName("m_pay_time")
    public long m_pay_time;

    @SerializedName("ctcode")
    public String ctCode = "";

    @SerializedName("game_free")
    public GameFree gameFree;

    public static final class GameFree {}

    @SerializedName("has_realnamed")
    public boolean isRealNamed = false;

    @SerializedName("free_time_left")
    public int free_time_left = 0;

    @SerializedName("pc_free_time_left")
    public int pcFreeTimeLeft = 0;

    /**
     * Returns the first non-empty value in the order m-pay username, phone, email; for example, a
     * null username and an empty phone with email "a@b" gives "a@b". userId is returned unchecked,
     * so the result can be empty or null.
     */
    public String getAccount() {
        if (!TextUtils.isEmpty(mPayUsername)) {
            return mPayUsername;
        }
        if (!TextUtils.isEmpty(phone)) {
            return phone;
        }
        if (!TextUtils.isEmpty(email)) {
            return email;
        }
        return userId;
    }

    public int getCloudPcRecycleDays() {
        return 0;
    }

    public int getCloudPcNewExpDays() {
        return 0;
    }

    public int getCloudPcNewRecycleDays() {
        return 0;
    }

    public long getCloudPcExpireTime() {
        return 0;
    }

    public long getCloudPcLastExpireTime() {
        return 0;
    }

    public long getCloudPcRecycledDate() {
        return 0;
    }

    public long getMobileVipTime() {
        return 0;
    }

    public long getGameFreeEndTime() { return 0; }

    public long getMobileVipEndTime() { return 0; }

    public long getMobileFreeTime() {
        return 0;
    }

    public long getMobileFreeEndTime() { return 0; }

    public long getGameFreeSecondLeft() { return 0; }

    public boolean isVip() {
        return false;
    }

    public boolean isFree() {
        return false;
    }

    public boolean isGameFree() { return false; }

    public String getCloudPcType() {
        return "";
    }

    public boolean isCloudPcTypeNew() {
        return false;
    }

    public boolean isCloudPcTypeRecreated() {
        return false;
    }

    public boolean isCloudPcTypeToExpired() {
        return false;
    }

    public boolean isCloudMobileTypeExpiredVip() {
        // The literal is the receiver of equals, so a null cloudMobileTipsType makes this check
        // and the two below return false instead of throwing.
        return "expired-vip".equals(cloudMobileTipsType);
    }

    public boolean isCloudMobileTypeVip() {
        return "vip".equals(cloudMobileTipsType);
    }

    public boolean isCloudMobileTypeExp() {
        return "exp".equals(cloudMobileTipsType);
    }

    public boolean isMiniVip() {
        // Any positive m_pay_time counts; zero and negative values do not.
        return m_pay_time > 0;
    }

    public boolean isPcVip() {
        return coins > 0;
    }

    public double getCoinsPerMinute() {
        // Guards callers that divide by or multiply with the rate; 0 or -0.5 from the server both
        // become 1.0.
        return pcCoinsPerMinute <= 0 ? 1.0D : pcCoinsPerMinute;
    }

    // 获取云PC限时免费体验的剩余时长，单位秒
    public int getFreeTimeLeft() {
        return pcFreeTimeLeft;
    }

    public boolean isExpire() {
        return false;
    }

    public boolean isPCGame() {
        return false;
    }

    public int getPCDataQuotaGB() {
        return 0;
    }

    /**
     * Order of precedence: the update-time flag forces the coin-balance text, then remaining PC
     * trial time, then a positive coin balance, and only then a zero text chosen by the other
     * flag.
     */
    public String getMenuMessage(boolean showCloudCoinsRemainTimeOnXY, boolean showcloudCoinsUpdateTime) {
        if (showcloudCoinsUpdateTime) {
            return coins > 0 ? String.format("云币余额:%s", coins) : "云币余额:0";
        }

        int secondLeft = pcFreeTimeLeft;
        if (secondLeft > 0) {
            // Seconds are rounded up to whole minutes, so 90 seconds gives 90/60f = 1.5, shown as
            // 2, and 1 second still shows 1 minute.
            return String.format("体验时长-%s分钟", (int) Math.ceil(secondLeft / 60f));
        }
        if (coins > 0) {
            return String.format("云币余额:%s", coins);
        }
        // With both flags false, no trial time and no coins, the result is the zero-minute trial
        // text; with showCloudCoinsRemainTimeOnXY true it is the zero coin balance instead.
        return !showCloudCoinsRemainTimeOnXY ? "体验时长-0分钟" : "云币余额:0";
    }

    public String getMenuMessageMobile() {
        // Only a positive free_time_left is formatted; zero or a negative value falls back to the
        // fixed zero-minutes text, as in the two methods below.
        if (isAwards()) return "今日时长: " + TimeFormatter.INSTANCE.format(free_time_left);
        return "0分钟";
    }

    public String getMenuVipInfoMobile() {
        if (isAwards()) return TimeFormatter.INSTANCE.format(free_time_left);
        return "0分钟";
    }

    public String getMenuVipShortInfoMobile() {
        if (isAwards()) return TimeFormatter.INSTANCE.format(free_time_left);

        return "0m";
    }

    public boolean isAwards() {
        return free_time_left > 0;
    }

    /**
     * Two nulls match and a single null never does; otherwise only coins and pcFreeTimeLeft are
     * compared, so replies that differ in m_pay_time or free_time_left still count as the same
     * status.
     */
    public static boolean sameVipStatus(UserInfoResponse l, UserInfoResponse r) {
        if (l == null && r == null) {
            return true;
        }
        if (l != null && r != null) {
            return l.coins == r.coins
                    && l.pcFreeTimeLeft == r.pcFreeTimeLeft;
        }
        return false;
    }

    public boolean isGameExiting() {
        return false;
    }
}
