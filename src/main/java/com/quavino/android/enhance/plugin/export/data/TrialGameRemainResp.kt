/*
 * Holds a trial-play quota reply that Gson decodes from snake_case keys, and turns its second
 * counts into display text in whole minutes. Each field stays null when its key is absent, so the
 * getters below read null as zero or false.
 */
package com.quavino.android.enhance.plugin.export.data

import com.quavino.android.enhance.network.SimpleHttp
import com.google.gson.annotations.SerializedName as JsonName
import kotlin.math.ceil

class TrialGameRemainResp : SimpleHttp.Response() {
    @JsonName("today_free_time")
    var totalFreeTime: Int? = null

    @JsonName("is_daily_free")
    var isDailyFree: Boolean? = null

    @JsonName("limit_time")
    var limitTime: Int? = null

    @JsonName("is_limit_time")
    var isLimitTime: Boolean? = null

    @JsonName("limit_type")
    var limitType: String? = null // daily, weekly, monthly, total

    val dailyMessage: String
        get() {
            if (totalFreeTime == null || totalFreeTime == 0) {
                return ""
            }
            // Null or zero gives an empty string; otherwise the seconds are rounded up to minutes,
            // so 61 becomes 2 and 120 stays 2.
            return "本日剩余限免:${ceil(totalFreeTime!! / 60.0f).toInt()}分钟"
        }

    val limitMessage: String
        get() {
            if (limitTime == null || limitTime == 0) {
                return ""
            }
            // The period word in the text follows limitType; null or any other value gives an
            // empty string even when limitTime is set.
            return when (limitType) {
                "weekly" -> {
                    "本周限制时长:${ceil(limitTime!! / 60.0f).toInt()}分钟"
                }
                "daily" -> {
                    "本日限制时长:${ceil(limitTime!! / 60.0f).toInt()}分钟"
                }
                "total" -> {
                    "剩余限制时长:${ceil(limitTime!! / 60.0f).toInt()}分钟"
                }
                "monthly" -> {
                    "本月限制时长:${ceil(limitTime!! / 60.0f).toInt()}分钟"
                }
                else -> {
                    ""
                }
            }
        }

    val isDaily: Boolean
        get() = isDailyFree ?: false

    val isLimit: Boolean
        get() = isLimitTime ?: false
}
