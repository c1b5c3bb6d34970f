/*
 * Parses a pushed toast into a message, a scene and the platforms allowed to see it. isInValid
 * filters out toasts with no message or none aimed at SdkInfo.platform(). isToastInGame and
 * isToastInApp compare scene with the two constants.
 */
package com.quavino.android.enhance.push.data

import android.text.TextUtils
import com.zy16163.cloudphone.common.SdkInfo
import org.json.JSONObject

class ResponseToast : Response() {

    companion object {
        const val SCENE_IN_GAME = 0
        const val SCENE_IN_APP = 1
    }

    var msg: String? = null
    var scene = 0 //	触达端:0-游戏端，1-应用端
    var platform: ArrayList<Int> = ArrayList() //	消息可见的平台列表

    override fun fromJson(json: JSONObject): ResponseToast {
        val data = json.optJSONObject("data")
        if (data != null) {
            msg = data.optString("msg", null)
            val a = data.optJSONArray("platforms")
            if (a != null && a.length() > 0) {
                for (i in 0 until a.length()) {
                    // Values are appended to the list the instance already holds, and non-integer
                    // entries turn into 0.
                    platform.add(a.optInt(i, 0))
                }
            }
            // Without a scene key the value stays 0, i.e. SCENE_IN_GAME; a value other than 0 or 1
            // matches neither scene check.
            this.scene = data.optInt("scene", this.scene)
        }
        return this
    }

    /**
     * Checks in order: an empty or null msg, then an empty platform list, then whether any
     * platform equals SdkInfo.platform(). Platforms [5] with SDK platform 5 passes all three and
     * returns false.
     */
    fun isInValid(): Boolean {
        if (TextUtils.isEmpty(msg)) {
            return true
        }
        if (platform.isEmpty()) {
            return true
        }
        val sdkInPlatform = SdkInfo.platform()
        return !this.platform.any { sdkInPlatform == it }
    }

    fun isToastInGame(): Boolean {
        return this.scene == SCENE_IN_GAME
    }

    fun isToastInApp(): Boolean {
        return this.scene == SCENE_IN_APP
    }
}
