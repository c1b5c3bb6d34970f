/*
 * A Gson-mapped vote whose server-sent remainingTime, in seconds, is turned by initLocalData into
 * a deadline on the boot-relative elapsedRealtime clock.
 */
package com.quavino.android.enhance.plugin.export.data

import android.os.SystemClock
import com.google.gson.annotations.SerializedName as JsonName
import java.io.Serializable

class Vote : Serializable {
    @JsonName("remaining_time")
    var remainingTime: Long = 0

    /**
     * 投票的唯一id
     */
    @JsonName("vote_id")
    var voteId: String? = null

    /**
     * 投票的主题
     */
    @JsonName("subject")
    var subject: String? = null

    /**
     * 用SystemClock.elapsedRealtime()获取的时间
     */
    var expireTime: Long = 0

    /**
     * 剩余时间
     */

    val localRemainTime: Long
        get() = expireTime - SystemClock.elapsedRealtime()

    fun initLocalData() {
        // Run this before reading localRemainTime; e.g. remainingTime 30 at elapsedRealtime 5000
        // gives expireTime 35000, so 15000 ms remain at 20000.
        expireTime = SystemClock.elapsedRealtime() + remainingTime * 1000
    }
}
