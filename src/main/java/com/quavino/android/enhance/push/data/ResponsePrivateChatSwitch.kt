/*
 * Lets Response parse the message first, then reads is_on from "data". It keeps true when either
 * the key or "data" is missing.
 */
package com.quavino.android.enhance.push.data

import org.json.JSONObject

/**
 * 麦位私聊开关
 */
class ResponsePrivateChatSwitch : Response() {
    var isOn = true //是否开启
    override fun fromJson(json: JSONObject): ResponsePrivateChatSwitch {
        super.fromJson(json)
        val data: JSONObject? = json.optJSONObject("data")
        if (data != null) {
            isOn = data.optBoolean("is_on", true)
        }
        return this
    }

}
