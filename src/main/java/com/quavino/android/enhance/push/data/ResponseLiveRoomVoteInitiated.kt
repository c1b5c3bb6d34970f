/*
 * Parses a pushed vote announcement into room, vote id, subject and remaining seconds. It then
 * stamps an absolute expiry on the elapsedRealtime clock, and toVote copies every field except
 * roomId into a Vote.
 */
package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import android.os.SystemClock
import com.quavino.android.enhance.plugin.export.data.Vote
import org.json.JSONObject

/**
 * 房间投票发起通知
 */
class ResponseLiveRoomVoteInitiated : Response() {
    var roomId: String? = null //	房间id
    var voteId: String? = null //	投票id
    var subject: String? = null //投票主题
    var remainingTime: Long = 0 //	剩余时间, 单位: 秒
    var expireTime: Long = 0 //	过期时刻, 基于 elapsedRealtime, 单位: 毫秒
    override fun fromJson(json: JSONObject): Response {
        val data = json.optJSONObject("data")
        if (data != null) {
            roomId = data.optString("room_id", "")
            voteId = data.optString("vote_id", "")
            subject = data.optString("subject", "")
            remainingTime = data.optLong("remaining_time", 0)
            // Converts seconds to milliseconds added to the current time, e.g. remaining_time 30
            // read at elapsedRealtime 100000 gives 130000; the expiry is fixed when fromJson runs.
            expireTime = SystemClock.elapsedRealtime() + remainingTime * 1000
        }
        return this
    }

    fun toVote(): Vote {
        val vote = Vote()
        vote.voteId = voteId
        vote.subject = subject
        vote.remainingTime = remainingTime
        vote.expireTime = expireTime
        return vote
    }
}
