/*
 * Turns one raw push frame into a typed Response. Replies are recognised by op "result" or
 * "error"; every other op is looked up in events, and each match builds a new instance that then
 * fills itself from the same JSON. Empty input, broken JSON, an exception while filling and an
 * unknown op all end in null.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.push.data.response.Response
import com.zy16163.cloudphone.api.push.data.response.ResponseAuth
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceExpired
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceGroupChanged
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceInfo
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceStatus
import com.zy16163.cloudphone.api.push.data.response.ResponseDeviceTransfer
import com.zy16163.cloudphone.api.push.data.response.ResponseFileUploadState
import com.zy16163.cloudphone.api.push.data.response.ResponseGetStatus
import com.zy16163.cloudphone.api.push.data.response.ResponseInputAction
import com.zy16163.cloudphone.api.push.data.response.ResponseMessage
import com.zy16163.cloudphone.api.push.data.response.ResponseNewDevices
import com.zy16163.cloudphone.api.push.data.response.ResponseOrderPaid
import com.zy16163.cloudphone.api.push.data.response.ResponsePushReconnected
import com.zy16163.cloudphone.api.push.data.response.ResponseQRCodeOrderCreated
import com.zy16163.cloudphone.api.push.data.response.ResponseReadMessage
import com.zy16163.cloudphone.api.push.data.response.ResponseResult
import com.zy16163.cloudphone.api.push.data.response.ResponseRunOutTimeQuit
import com.zy16163.cloudphone.api.push.data.response.ResponseToast
import com.zy16163.cloudphone.api.push.data.response.ResponseTopNews
import com.zy16163.cloudphone.api.push.data.response.ResponseTopNewsRemoved
import com.zy16163.cloudphone.api.push.data.response.ResponseTopToast
import com.zy16163.cloudphone.api.push.data.response.ResponseUploadLog
import org.json.JSONObject

/**
 * 推送帧 {"id", "op", "data"} -> api.push.data.response 里按 op 对应的类。
 * 请求的回复是 op "result"（按 data.req_op 再分：auth、get_status、其余）或 op "error"，
 * 都带请求的 id；其余 op 是服务端推来的事件。认不出的帧返回 null。
 */
object ResponseCodec {
    private const val TAG = "ResponseCodec"

    /**
     * Maps each event op to a constructor reference, so each decode gets a new object instead of a
     * shared one.
     */
    private val events: Map<String, () -> Response> = mapOf(
        "push_reconnected" to ::ResponsePushReconnected,
        "device_status" to ::ResponseDeviceStatus,
        "device_info" to ::ResponseDeviceInfo,
        "new_devices" to ::ResponseNewDevices,
        "device_expired" to ::ResponseDeviceExpired,
        "device_group_changed" to ::ResponseDeviceGroupChanged,
        "device_transfer" to ::ResponseDeviceTransfer,
        "order_paid" to ::ResponseOrderPaid,
        "qrcode_order_created" to ::ResponseQRCodeOrderCreated,
        "file_upload_state" to ::ResponseFileUploadState,
        "message" to ::ResponseMessage,
        "read_message" to ::ResponseReadMessage,
        "top_news" to ::ResponseTopNews,
        "top_news_removed" to ::ResponseTopNewsRemoved,
        "toast" to ::ResponseToast,
        "top_toast" to ::ResponseTopToast,
        "upload_log" to ::ResponseUploadLog,
        "drm_time_out_notify" to ::ResponseRunOutTimeQuit,
        "input_action" to ::ResponseInputAction,
    )

    fun decode(raw: String?): Response? {
        // null or "" returns at once without parsing or logging.
        if (raw.isNullOrEmpty()) return null
        return try {
            val json = JSONObject(raw)
            // optString gives "" when op is missing, which matches no branch or key and so returns
            // null.
            when (val op = json.optString("op")) {
                "result" -> when (json.optJSONObject("data")?.optString("req_op")) {
                    "auth" -> ResponseAuth().fromJson(json)
                    "get_status" -> ResponseGetStatus().fromJson(json)
                    else -> ResponseResult().fromJson(json)
                }
                "error" -> ResponseResult().fromJson(json)
                else -> events[op]?.invoke()?.fromJson(json)
            }
        } catch (e: Exception) {
            // Any exception, from parsing or from fromJson, is logged with the raw text and turned
            // into null.
            Logger2.w(TAG, "decode failed", raw, e)
            null
        }
    }
}
