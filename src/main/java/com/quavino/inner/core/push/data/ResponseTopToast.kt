/*
 * Parses a top toast's message, scene, business type, platform codes and display time from the
 * data object, and checks it against this device.
 */
package com.quavino.inner.core.push.data

import android.text.TextUtils
import com.zy16163.cloudphone.core.AppUtil
import org.json.JSONObject

class ResponseTopToast : Response() {
    var msg: String? = null
    var scene = 0
    var businessType = -1
    var platform = arrayListOf<Int>()
    var durationMs = 3000

    override fun fromJson(json: JSONObject): ResponseTopToast {
        json.optJSONObject("data")?.run {
            msg = optString("msg", null)
            optJSONArray("platforms")?.also {
                if (it.length()>0) {
                    for (index in 0 until it.length()) {
                        // Appending means a repeated parse duplicates codes; matching is
                        // unaffected.
                        platform.add(it.optInt(index, 0))
                    }
                }
            }
            scene = optInt("scene", scene)
            // Falls back to 3000 when duration is absent, as does business_type to -1.
            durationMs = optInt("duration", 3000)
            businessType = optInt("business_type", -1)
        }
        return this
    }

    /**
     * Invalid for an empty msg, an empty list, or a list without the current platform code.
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
