/*
 * Parses a toast push and decides whether it applies here. fromJson fills the message, the
 * platform id list and the display scene, and isInValid rejects the toast unless a message exists
 * and AppInfo's current platform id is listed.
 */
package com.zy16163.cloudphone.api.push.data.response

import android.text.TextUtils
import com.zy16163.cloudphone.core.AppInfo
import org.json.JSONObject

class ResponseToast : Response() {
    var msg: String? = null
    var platform: ArrayList<Int> = ArrayList()
    // 显示场景：0-游戏中，1-App内
    var scene = 0

    val isToastInGame: Boolean
        get() = scene == 0
    val isToastInApp: Boolean
        get() = scene == 1

    /**
     * Example: platforms [1, 3] with current platform id 2 gives true; a null or empty msg gives
     * true whatever the list holds.
     */
    fun isInValid(): Boolean {
        return if (TextUtils.isEmpty(msg)) true
        else if (platform.isEmpty()) true
        else {
            val platformId = AppInfo.platformId()
            val tmp = platform.firstOrNull { pid -> pid == platformId }
            tmp == null
        }
    }

    override fun fromJson(json: JSONObject): ResponseToast {
        super.fromJson(json)

        val data = json.optJSONObject("data") ?: return this

        msg = data.optString("msg", null)
        val appList = data.optJSONArray("platforms")
        if (appList != null && appList.length() > 0) {
            for (i in 0 until appList.length()) {
                platform.add(appList.optInt(i, 0))
            }
        }
        // Using the current scene as fallback keeps 0 (in game) when the key is absent.
        scene = data.optInt("scene", scene)
        return this
    }
}
