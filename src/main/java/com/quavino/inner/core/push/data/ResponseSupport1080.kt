/*
 * Parses a message, scene, platform codes and duration from the data object, then tells whether
 * this device should show it, and where.
 */
package com.quavino.inner.core.push.data

import android.text.TextUtils
import com.zy16163.cloudphone.core.AppUtil
import org.json.JSONObject

class ResponseSupport1080 : Response() {
    var msg: String? = null
    var scene = 0
    var platform = arrayListOf<Int>()
    var durationMs = 3000

    override fun fromJson(json: JSONObject): ResponseSupport1080 {
        json.optJSONObject("data")?.run {
            msg = optString("msg", null)
            // Codes are appended, so parsing twice repeats them; a missing array leaves the list
            // empty.
            optJSONArray("platforms")?.also {
                if (it.length()>0) {
                    for (index in 0 until it.length()) {
                        platform.add(it.optInt(index, 0))
                    }
                }
            }
            scene = optInt("scene", scene)
            durationMs = json.optInt("duration", 3000)
        }
        return this
    }

    /**
     * True when msg is empty, no platforms are listed or none equals this device's code; platforms
     * [2,5] with code 5 gives false.
     */
    fun isInValid(): Boolean {
        if (TextUtils.isEmpty(msg)) return true
        if (platform.isEmpty()) return true
        val code = AppUtil.getPlatformCode()
        for (c in platform) {
            if (code == c) return false
        }
        return true
    }

    fun isToastInApp(): Boolean {
        return scene == 1
    }

    fun isToastInGame(): Boolean {
        return scene == 0
    }
}
