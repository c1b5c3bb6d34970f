/*
 * Holds a pushed log-upload request made up of a user, a time window, a network value and a token.
 * The request is filled from "data" in fromJson or from a PersistableBundle in fromBundle.
 * parseBundle writes it back into a new bundle under the companion keys.
 */
package com.quavino.android.enhance.push.data

import android.os.PersistableBundle
import org.json.JSONObject

class ResponseUploadLog : Response() {

    var userId: String? = null
    var startTime: Long = 0
    var endTime: Long = 0
    var network: Int = 0
    var token: String? = null

    fun isValid(): Boolean {
        // Needs a start of at least 1 that is strictly before the end, e.g. start 1 with end 2
        // passes, while start 0, or end equal to start, fails.
        return endTime > startTime && 1 <= startTime
    }

    /**
     * Any key missing from the bundle leaves the corresponding field at its current value.
     */
    fun fromBundle(bundle: PersistableBundle): ResponseUploadLog {
        userId = bundle.getString(USER_ID, userId)
        startTime = bundle.getLong(START_TIME, startTime)
        endTime = bundle.getLong(END_TIME, endTime)
        token = bundle.getString(TOKEN, token)
        return this
    }

    fun parseBundle(): PersistableBundle {
        return PersistableBundle().also {
            it.putString(USER_ID, userId)
            it.putLong(START_TIME, startTime)
            it.putLong(END_TIME, endTime)
            it.putString(TOKEN, token)
        }
    }


    override fun fromJson(json: JSONObject): Response {
        val data = json.optJSONObject("data")
        if (data != null) {
            // Missing keys give empty strings and zero numbers, so isValid fails when either time
            // is absent.
            userId = data.optString("user_id", "")
            startTime = data.optLong("start_time", 0L)
            endTime = data.optLong("end_time", 0L)
            network = data.optInt("network", 0)
            token = data.optString("token", "")
        }
        return this
    }

    companion object {
        const val USER_ID = "user_id"
        const val START_TIME = "start_time"
        const val END_TIME = "end_time"
        const val NETWORK = "network"
        const val TOKEN = "token"
    }
}
