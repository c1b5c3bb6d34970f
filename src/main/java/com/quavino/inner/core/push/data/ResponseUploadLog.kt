/*
 * Carries a log upload request whose user, time window, network and token come from the data
 * object and can round-trip through a PersistableBundle.
 */
package com.quavino.inner.core.push.data

import android.os.PersistableBundle
import org.json.JSONObject

class ResponseUploadLog : Response() {
    var userId: String? = null
    var startTime:Long = 0
    var endTime:Long = 0
    var network = 0
    var token:String? = null

    /**
     * network is not written, so a bundle round trip keeps only user, times and token.
     */
    fun parseBundle(): PersistableBundle {
        val bundle = PersistableBundle()
        bundle.putString(USER_ID, userId)
        bundle.putLong(START_TIME, startTime)
        bundle.putLong(END_TIME, endTime)
        bundle.putString(TOKEN, token)
        return bundle
    }

    fun fromBundle(bundle: PersistableBundle): ResponseUploadLog {
        // Absent keys keep the current values instead of resetting them.
        userId = bundle.getString(USER_ID, userId)
        startTime = bundle.getLong(START_TIME, startTime)
        endTime = bundle.getLong(END_TIME, endTime)
        token = bundle.getString(TOKEN, token)
        return this
    }

    override fun fromJson(json: JSONObject): Response {
        json.optJSONObject("data")?.run {
            userId = optString(USER_ID, "")
            startTime = optLong(START_TIME, 0)
            endTime = optLong(END_TIME, 0)
            network = optInt(NETWORK, 0)
            token = optString(TOKEN, "")
        }
        return this
    }

    /**
     * Requires a start of at least 1 and a later end: start 5, end 5 fails; default zeros fail
     * too.
     */
    fun isValid(): Boolean {
        return startTime >= 1 && endTime > startTime
    }

    companion object {
      const val USER_ID = "user_id"
      const val START_TIME = "start_time"
      const val END_TIME = "end_time"
      const val NETWORK = "network"
      const val TOKEN = "token"
    }
}
