/*
 * Holds a user account response parsed by Gson, with nested objects for VIP time, free time,
 * game-free time, the game being played and the cloud PC. Getters that read nested objects return
 * 0, an empty string or false when the object is missing, so callers need no null checks. Time
 * checks compare end_time with the current_time sent in the same nested object rather than with
 * the device clock. The mobile display methods choose one message in a fixed priority: VIP, then
 * free time, then daily awards.
 */
package com.quavino.gaming.hex;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quavino.android.enhance.network.SimpleHttp;
import com.quavino.inner.core.push.data.LockDetail;
import com.google.gson.annotations.SerializedName;
import com.zy16163.cloudphone.core.GameTypeUtil;
import com.zy16163.cloudphone.core.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserInfo extends SimpleHttp.Response {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("email")
    public String email;
    @SerializedName("phone")
    public String phone;
    @SerializedName("m_pay_username")
    public String mPayUsername;
    @SerializedName("coins")
    public long coins;
    @SerializedName("m_pay_time")
    public long miniVipPayTime;
    @SerializedName("free_time_left")
    public int freeTimeLeft;
    @SerializedName("pc_free_time_left")
    public int pcFreeTimeLeft;
    @SerializedName("gateway_url")
    public String gatewayUrl;
    @SerializedName("vip")
    public VipTime vip;
    @SerializedName("free")
    public FreeTime free;
    @SerializedName("game_playing")
    public GamePlaying gamePlaying;
    @SerializedName("cloud_pc")
    public CloudPcInfo cloudPc;
    @SerializedName("coins_consume_per_minute")
    public double coinsPerMinute = 1;
    @SerializedName("cloud_mobile_tips_type")
    public String cloudMobileTipsType;

    @SerializedName("game_free")
    public GameFreeTime gameFree;

    /**
     * Equal when both are null, or when both have the same coins and pcFreeTimeLeft; every other
     * field, including vip, is ignored.
     */
    public static boolean sameVipStatus(UserInfo first, UserInfo second) {
        if (first == null && second == null) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return first.coins == second.coins && first.pcFreeTimeLeft == second.pcFreeTimeLeft;
    }

    /**
     * Returns the first non-empty value among mPayUsername, phone and email, and falls back to
     * userId even when that is empty or null.
     */
    public String getAccount() {
        return !TextUtils.isEmpty(mPayUsername) ? mPayUsername :
                !TextUtils.isEmpty(phone) ? phone :
                        !TextUtils.isEmpty(email) ? email : userId;
    }

    /**
     * A missing cloud PC reads as 0 here and in the other cloud PC getters; those that also need
     * tipsInfo give 0 or an empty string when it is absent.
     */
    public long getCloudPcExpireTime() {
        if (cloudPc != null) {
            return cloudPc.expireTime;
        }
        return 0;
    }

    public long getCloudPcLastExpireTime() {
        if (cloudPc != null && cloudPc.tipsInfo != null) {
            return cloudPc.tipsInfo.lastExpireTime;
        }
        return 0;
    }

    public int getCloudPcNewRecycleDays() {
        if (cloudPc != null && cloudPc.tipsInfo != null) {
            return cloudPc.tipsInfo.recycleDays;
        }
        return 0;
    }

    public int getCloudPcNewExpDays() {
        if (cloudPc != null && cloudPc.tipsInfo != null) {
            return cloudPc.tipsInfo.expDays;
        }
        return 0;
    }

    public int getCloudPcRecycleDays() {
        if (cloudPc != null) {
            return cloudPc.recycleDays;
        }
        return 0;
    }

    public long getCloudPcRecycledDate() {
        if (cloudPc != null && cloudPc.tipsInfo != null) {
            return cloudPc.tipsInfo.recycleDate;
        }
        return 0;
    }

    public String getCloudPcType() {
        if (cloudPc != null && cloudPc.tipsInfo != null) {
            return cloudPc.tipsInfo.type;
        }
        return "";
    }

    public double getCoinsPerMinute() {
        if (coinsPerMinute <= 0) {
            return 1;
        }
        return coinsPerMinute;
    }

    /**
     * Returns pcFreeTimeLeft; the separate freeTimeLeft field is what isAwards and the mobile menu
     * text read.
     */
    public int getFreeTimeLeft() {
        return pcFreeTimeLeft;
    }

    public long getGameFreeEndTime() {
        if (gameFree == null) {
            return 0;
        }
        return gameFree.endTime;
    }

    public long getGameFreeSecondLeft() {
        if (gameFree == null) {
            return 0;
        }
        // Clamped at zero: an end of 1000 and a current time of 1200 give 0, not -200.
        return Math.max(gameFree.endTime-gameFree.currentTime, 0);
    }

    public String getMenuMessage(boolean noLogin, boolean coinTitleValue) {
        String msg = "";
        // The coin title takes priority over everything; otherwise PC free time comes before
        // coins. Example: a pcFreeTimeLeft of 90 rounds up to ceil(1.5) = 2 minutes.
        if (coinTitleValue) {
            msg = (coins > 0) ? String.format("云币余额:%s", coins) : "云币余额:0";
            return msg;
        }
        if (pcFreeTimeLeft > 0) {
            msg = String.format("体验时长-%s分钟", (int) Math.ceil(pcFreeTimeLeft / 60f));
        } else if (coins > 0) {
            msg = String.format("云币余额:%s", coins);
        } else {
            // With nothing left, a user who is not logged in sees a zero coin balance and a
            // logged-in user sees zero trial minutes.
            msg = noLogin ? "云币余额:0" : "体验时长-0分钟";
        }
        return msg;
    }

    public String getMenuMessageMobile() {
        String msg = "";
        if (vip != null && isVip()) {
            // endTime is multiplied by 1000 to build a Date, so the server value is treated as
            // seconds since the epoch; the date is formatted with the Chinese locale.
            msg = new SimpleDateFormat("yyyy.MM.dd",Locale.CHINA).format(new Date(vip.endTime * 1000));
        } else if (free != null && isFree()) {
            long freeLeftTime = free.endTime - free.currentTime;
            // Remaining seconds are rounded up to whole days, so 90000 seconds is ceil(1.04) = 2
            // days; any non-positive remainder shows 0.
            int freeLeft = (freeLeftTime<=0)?0:(int)Math.ceil(freeLeftTime/(float) (24 * 60 * 60));
            msg = "无限时长-剩"+ freeLeft +"天";
        } else if (isAwards()) {
            // freeTimeLeft is converted from seconds to milliseconds before TimeFormatter formats
            // it.
            msg = "今日时长: "+(TimeFormatter.format(freeTimeLeft * 1000L));
        } else {
            msg = "0分钟";
        }
        return msg;
    }

    public String getMenuVipInfoMobile() {
        String msg = "";
        if (vip != null && isVip()) {
            msg = new SimpleDateFormat("yyyy.MM.dd到期",Locale.CHINA).format(new Date(vip.endTime * 1000));
        } else if (free != null && isFree()) {
            msg = new SimpleDateFormat("yyyy.MM.dd到期",Locale.CHINA).format(new Date(free.endTime * 1000));
        } else if (isAwards()) {
            msg = (TimeFormatter.format(freeTimeLeft * 1000L));
        } else {
            msg = "0分钟";
        }
        return msg;
    }

    /**
     * Same priority as getMenuVipInfoMobile but without the expiry suffix; the empty case shows
     * "0m".
     */
    public String getMenuVipShortInfoMobile() {
        String msg = "";
        if (vip != null && isVip()) {
            msg = new SimpleDateFormat("yyyy.MM.dd",Locale.CHINA).format(new Date(vip.endTime * 1000));
        } else if (free != null && isFree()) {
            msg = new SimpleDateFormat("yyyy.MM.dd",Locale.CHINA).format(new Date(free.endTime * 1000));
        } else if (isAwards()) {
            msg = (TimeFormatter.format(freeTimeLeft * 1000L));
        } else {
            msg = "0m";
        }
        return msg;
    }
    public long getMobileFreeEndTime() {
        return free == null ? 0 : free.endTime;
    }
    public long getMobileFreeTime() {
        // Unlike getGameFreeSecondLeft this is not clamped, so an end time in the past gives a
        // negative result.
        return free == null ? 0 : (free.endTime - free.currentTime);
    }

    public long getMobileVipEndTime() {
        return vip == null ? 0 : vip.endTime;
    }
    public long getMobileVipTime() {
        return vip == null ? 0 : (vip.endTime - vip.currentTime);
    }

    public int getPCDataQuotaGB() {
        if (cloudPc != null) {
            return cloudPc.dataQuotaGb;
        }
        return 0;
    }

    public boolean isAwards() {
        return freeTimeLeft > 0;
    }

    public boolean isCloudMobileTypeExp() {
        return "exp".equals(cloudMobileTipsType);
    }

    public boolean isCloudMobileTypeExpiredVip() {
        return "expired-vip".equals(cloudMobileTipsType);
    }

    public boolean isCloudMobileTypeVip() {
        return "vip".equals(cloudMobileTipsType);
    }

    public boolean isCloudPcTypeNew() {
        if (cloudPc != null && cloudPc.tipsInfo != null) {
            return CloudPcTips.TYPE_NEW.equals(cloudPc.tipsInfo.type);
        }
        return false;
    }

    public boolean isCloudPcTypeRecreated() {
        if (cloudPc != null && cloudPc.tipsInfo != null) {
            return CloudPcTips.TYPE_RECREATED.equals(cloudPc.tipsInfo.type);
        }
        return false;
    }

    public boolean isCloudPcTypeToExpired() {
        if (cloudPc != null && cloudPc.tipsInfo != null) {
            return CloudPcTips.TYPE_TO_EXPIRED.equals(cloudPc.tipsInfo.type);
        }
        return false;
    }

    /**
     * True only when both times are positive and the expiry lies strictly before the server's
     * current time.
     */
    public boolean isExpire() {
        return cloudPc != null && cloudPc.expireTime > 0 && cloudPc.currentTime > 0 && cloudPc.expireTime < cloudPc.currentTime;
    }

    public boolean isFree() {
        // A zero end time means no free period, and the end must lie strictly after the current
        // time.
        return free != null && free.endTime != 0 && free.endTime > free.currentTime;
    }

    public boolean isGameExiting() {
        return gamePlaying != null && gamePlaying.status.equals("exiting");
    }

    public boolean isGameFree() {
        // Needs both end and current time nonzero, and the current time strictly between begin and
        // end.
        return gameFree != null && gameFree.endTime != 0 && gameFree.currentTime != 0 && gameFree.currentTime > gameFree.beginTime && gameFree.endTime > gameFree.currentTime;
    }

    public boolean isMiniVip() {
        // Any positive pay time marks a mini VIP.
        return miniVipPayTime > 0;
    }

    public boolean isPCGame() {
        return gamePlaying != null && "pc".equals(gamePlaying.gameType);
    }

    public boolean isPcVip() {
        // Based only on a positive coin balance.
        return coins > 0;
    }

    public boolean isVip() {
        return vip != null && vip.endTime != 0 && vip.endTime > vip.currentTime;
    }

    /**
     * Tip details for the cloud PC; the TYPE constants are the type values that the isCloudPcType
     * methods test for.
     */
    public final static class CloudPcTips {
        public static final String TYPE_NEW = "new";
        public static final String TYPE_RECREATED = "recreated";
        public static final String TYPE_TO_EXPIRED = "to_expired";
        @SerializedName("type")
        public String type;
        @SerializedName("exp_days")
        public int expDays;
        @SerializedName("recycle_days")
        public int recycleDays;
        @SerializedName("recycle_date")
        public long recycleDate;
        @SerializedName("last_expire_time")
        public long lastExpireTime;
    }

    public final static class CloudPcInfo {
        @SerializedName("recycle_days")
        public int recycleDays;
        @SerializedName("tips_info")
        public CloudPcTips tipsInfo;
        @SerializedName("cloud_pc_data_quota_gb")
        public int dataQuotaGb;
        @SerializedName("expire_time")
        public long expireTime;
        @SerializedName("current_time")
        public long currentTime;
    }

    public final static class GamePlaying {
        @SerializedName("play_id")
        public String playId;
        @SerializedName("game_type")
        public String gameType;
        @SerializedName("status")
        public String status;
        @SerializedName("game_code")
        public String gameCode;
        @SerializedName("region")
        public String region;
        @SerializedName("region_name")
        public String regionName;
        @SerializedName("lock_detail")
        public LockDetail lockDetail;
        @SerializedName("params")
        public ScreenParams params;

        public GamePlaying() {
            SystemClock.elapsedRealtime();
        }

        public boolean isGameTypeValid() {
            return GameTypeUtil.isValid(gameType);
        }
    }

    public final static class FreeTime {
        @SerializedName("end_time")
        public long endTime;
        @SerializedName("current_time")
        public long currentTime;
    }

    public final static class VipTime {
        @SerializedName("end_time")
        public long endTime;
        @SerializedName("current_time")
        public long currentTime;
    }

    public final static class ScreenParams {
        @SerializedName("width")
        public int width;
    }

    public final static class GameFreeTime {
        @SerializedName("end_time")
        public long endTime;
        @SerializedName("begin_time")
        public long beginTime;
        @SerializedName("current_time")
        public long currentTime;
    }


}
