/*
 * Reads a private chat on/off flag from the data object after the base parse.
 */
package com.quavino.inner.core.push.data

import org.json.JSONObject

/**
 * 私聊开关
 */
class ResponsePrivateChatSwitch : Response() {
    var isOn = true     // 是否开启私聊, 默认开启

    override fun fromJson(json: JSONObject): ResponsePrivateChatSwitch {
        super.fromJson(json)
        json.optJSONObject("data")?.run {
            // Absent is_on keeps chat on.
            isOn = optBoolean("is_on", true)
        }
        return this
    }
}
