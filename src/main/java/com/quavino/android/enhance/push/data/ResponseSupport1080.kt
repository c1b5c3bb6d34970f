/*
 * Parses a pushed high-resolution notice into a message, target scene, visible platforms and
 * display duration. isInValid then decides whether this client should skip it. The scene checks
 * pick game side or app side.
 */
package com.quavino.android.enhance.push.data

import android.text.TextUtils
import com.zy16163.cloudphone.common.SdkInfo
import org.json.JSONObject

class ResponseSupport1080 : Response() {

    var msg: String? = null //高分辨率弹窗消息内容
    var scene = 0 //	触达端:0-游戏端，1-应用端
    var platform: ArrayList<Int> = ArrayList() //	消息可见的平台列表
    var durationMs = 3000 //消息持续时长，单位：毫秒


    override fun fromJson(json: JSONObject): ResponseSupport1080 {
        val data = json.optJSONObject("data")
        if (data != null) {
            msg = data.optString("msg", null)
            val a = data.optJSONArray("platforms")
            // Entries are appended to the existing list, and any entry that is not an integer is
            // stored as 0.
            if (a != null && a.length() > 0) {
                for (i in 0 until a.length()) {
                    platform.add(a.optInt(i, 0))
                }
            }
            // A missing scene keeps the current value 0; only 0 or 1 makes one of the scene checks
            // true, and any other value makes both false.
            this.scene = data.optInt("scene", this.scene)
            durationMs = data.optInt("duration", 3000)
        }
        return this
    }

    fun isInValid(): Boolean {
        if (TextUtils.isEmpty(msg)) {
            return true
        }
        if (platform.isEmpty()) {
            return true
        }
        val sdkInPlatform = SdkInfo.platform()
        // True when no listed platform equals this SDK's platform, e.g. platforms [1,2] with
        // SdkInfo.platform() 3 is invalid, while 2 would be valid.
        return !this.platform.any { sdkInPlatform == it }
    }

    fun isToastInGame(): Boolean {
        return this.scene == 0
    }

    fun isToastInApp(): Boolean {
        return this.scene == 1
    }
}
