package com.quavino.android.enhance.push.data

import com.quavino.inner.core.push.data.Response
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 *  "data" : {
"room_id":"21",
"open_micro_num":2,//已打开的麦克风个数
"speaking_members":[],//正在说话的成员列表
"banned_microphone_indexs":[2,3] //被锁麦的位置列表
}
 */
class ResponseLiveMicrophoneStatus : Response() {
    @SerializedName("room_id")
    var roomId: String? = null

    @SerializedName("open_micro_num")
    var openMicroNum = 0

    /**
     * Element type is left as Any, so Gson fills it with whatever shapes the JSON holds.
     */
    @SerializedName("speaking_members")
    var speakers: ArrayList<Any>? = null

    @SerializedName("banned_microphone_indexs")
    var lockedMicrophones: ArrayList<Int>? = null

    override  fun fromJson(json: JSONObject): Response {
        // Returns a new Gson-built instance, not this one; a missing "data" object yields
        // an instance with default values.
        return Gson().fromJson(
            (json.optJSONObject("data") ?: JSONObject()).toString(),
            ResponseLiveMicrophoneStatus::class.java
        )
    }
}
