/*
 * Holds a server response about free play time and time limits, parsed by Gson through the
 * SerializedName keys, and turns it into display strings. Both message getters read the boxed
 * fields directly. They return an empty string when the value they need is null or zero, so
 * callers can show the result without null checks. isDaily and isLimit turn a missing flag into
 * false, while isDailyFree and isLimitTime return the raw Boolean, which can be null.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public final class FreeTimeStatus extends SimpleHttp.Response {
    @SerializedName("is_daily_free")
    private Boolean dailyFree;
    @SerializedName("is_limit_time")
    private Boolean limitTimeFlag;
    @SerializedName("today_free_time")
    private Integer totalFreeTime;
    @SerializedName("limit_type")
    private String limitType;
    @SerializedName("limit_time")
    private Integer limitDuration;

    /**
     * Null and zero are treated alike, so a missing limit_time and an explicit 0 both suppress the
     * limit message.
     */
    private boolean hasNoLimitDuration() {
        Integer duration = this.limitDuration;
        return duration == null || duration == 0;
    }

    private boolean hasNoTotalFree() {
        Integer total = this.totalFreeTime;
        return total == null || total == 0;
    }

    /**
     * Treats the value as seconds and rounds up to whole minutes: 61 becomes ceil(1.02) = 2 and
     * 120 becomes 2. The result is an empty string when today_free_time is null or 0.
     */
    public String getDailyMessage() {
        String message = "";
        if (!hasNoTotalFree()) {
            Object[] objArr = new Object[1];
            objArr[0] = (int) Math.ceil(totalFreeTime / 60.0f);
            message = String.format("本日剩余限免:%s分钟", objArr);
        }
        return message;
    }

    public String getLimitMessage() {
        String limitMsg = "";
        if (hasNoLimitDuration()) {
            return limitMsg;
        }
        String str = limitType;
        if (str == null) {
            return limitMsg;
        }
        // Each case picks a branch by the string's hash and then confirms it with equals, so any
        // limit type other than weekly, daily, total or monthly leaves the empty message. Every
        // branch applies the same round-up to minutes, so 150 gives 3.
        switch (str.hashCode()) {
            case -791707519:
                if (str.equals("weekly")) {
                    Object[] objArr = new Object[1];
                    objArr[0] = (int) Math.ceil(limitDuration / 60.0f);
                    limitMsg = String.format("本周限制时长:%s分钟", objArr);
                    break;
                }
                break;
            case 95346201:
                if (str.equals("daily")) {
                    Object[] objArr = new Object[1];
                    objArr[0] = (int) Math.ceil(limitDuration / 60.0f);
                    limitMsg = String.format("本日限制时长:%s分钟", objArr);
                    break;
                }
                break;
            case 110549828:
                if (str.equals("total")) {
                    Object[] objArr = new Object[1];
                    objArr[0] = (int) Math.ceil(limitDuration / 60.0f);
                    limitMsg = String.format("剩余限制时长:%s分钟", objArr);
                    break;
                }
                break;
            case 1236635661:
                if (str.equals("monthly")) {
                    Object[] objArr = new Object[1];
                    objArr[0] = (int) Math.ceil(limitDuration / 60.0f);
                    limitMsg = String.format("本月限制时长:%s分钟", objArr);
                    break;
                }
                break;
        }
        return limitMsg;
    }

    public Integer getLimitTime() {
        return this.limitDuration;
    }

    public String getLimitType() {
        return this.limitType;
    }

    public Integer getTotalFreeTime() {
        return this.totalFreeTime;
    }

    public boolean isDaily() {
        Boolean value = this.dailyFree;
        return value != null ? value : false;
    }

    public Boolean isDailyFree() {
        return this.dailyFree;
    }

    public boolean isLimit() {
        Boolean value = this.limitTimeFlag;
        return value != null ? value : false;
    }

    public Boolean isLimitTime() {
        return this.limitTimeFlag;
    }

    public void setDailyFree(Boolean bool) {
        this.dailyFree = bool;
    }

    /**
     * Overloaded with setLimitTime(Integer): a Boolean argument sets the is_limit_time flag and an
     * Integer sets the limit duration, so a bare null argument needs a cast to pick one.
     */
    public void setLimitTime(Boolean bool) {
        this.limitTimeFlag = bool;
    }

    public void setLimitTime(Integer num) {
        this.limitDuration = num;
    }

    public void setLimitType(String str) {
        this.limitType = str;
    }

    public void setTotalFreeTime(Integer num) {
        this.totalFreeTime = num;
    }
}
