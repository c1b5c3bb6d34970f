/*
 * Holds a cloud device's model and hardware identifiers, each read from the snake_case key given
 * in its @Json name.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter for this class, and a key missing from the JSON leaves that property
 * as an empty string.
 */
@JsonClass(generateAdapter = true)
class DeviceModelInfo(
    @Json(name = "model_id") val modelId: String = "",
    @Json(name = "brand") val brand: String = "",
    @Json(name = "device_model") val deviceModel: String = "",
    @Json(name = "serial_num") val serialNum: String = "",
    @Json(name = "android_id") val androidId: String = "",
    @Json(name = "phone_num") val phoneNum: String = "",
    @Json(name = "imei") val imei: String = "",
    @Json(name = "imsi") val imsi: String = "",
    @Json(name = "iccid") val iccid: String = "",
    @Json(name = "wifi") val wifi: String = "",
    @Json(name = "wifimac") val wifiMac: String = ""
)
