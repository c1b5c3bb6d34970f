/*
 * Reads a group chat on/off flag and group ID from the data object after the base parse.
 */
package com.quavino.inner.core.push.data

import org.json.JSONObject

/**
 * 群聊开关
 */
class ResponseGroupChatSwitch : Response() {
    var isOn = true     // 是否开启群聊, 默认开启
    var tid: String? = null     // 群ID

    override fun fromJson(json: JSONObject): ResponseGroupChatSwitch {
        super.fromJson(json)
        json.optJSONObject("data")?.run {
            // Absent is_on keeps it on.
            isOn = optBoolean("is_on", true)
            tid = optString("tid", "")
        }
        return this
    }
}
