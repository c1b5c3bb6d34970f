/*
 * Reads a group chat on/off push; isOn stays true when data or is_on is missing, and tid is empty
 * without its key or null without data.
 */
package com.quavino.android.enhance.push.data

import org.json.JSONObject

class ResponseGroupChatSwitch : Response() {
    var isOn = true // 群聊是否开启
    var tid: String? = null // 群聊id

    override fun fromJson(json: JSONObject): ResponseGroupChatSwitch {
        super.fromJson(json)
        val dataJson = json.optJSONObject("data")
        if (dataJson != null) {
            isOn = dataJson.optBoolean("is_on", true)
            tid = dataJson.optString("tid", "")
        }
        return this
    }
}
