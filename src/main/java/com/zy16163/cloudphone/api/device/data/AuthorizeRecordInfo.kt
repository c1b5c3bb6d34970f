/*
 * Describes one authorization record: device name, cancel state and times. All times are in
 * seconds, and each InMills getter multiplies its value by 1000.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel
import java.io.Serializable

@JsonModel(generateAdapter = true)
class AuthorizeRecordInfo : Serializable {
    @JsonField(name = "cancel_time") var cancelTime: Long = 0L
    val cancelTimeInMills: Long
        get() = cancelTime * 1000L

    @JsonField(name = "canceled") var canceled: Boolean = false

    /** 授权时间戳 */
    @JsonField(name = "create_time") var createTime: Long = 0
    val createTimeInMills: Long
        get() = createTime * 1000L

    /** 设备名称 */
    @JsonField(name = "device_name") var deviceName: String? = null

    /** 授权结束时间戳 */
    @JsonField(name = "end_time") var endTime: Long = 0
    val endTimeInMills: Long
        get() = endTime * 1000L

    @JsonField(name = "id") var id: String? = null

    /** 剩余时长（秒） */
    @JsonField(name = "left_time") var leftTime: Int = 0
    /**
     * leftTime is an Int, but multiplying by 1000L makes the product a Long. So a leftTime of 90
     * gives 90000, and large values do not wrap at the Int range.
     */
    val leftTimeInMills: Long
        get() = leftTime * 1000L

    /** 授权开始时间戳 */
    @JsonField(name = "start_time") var startTime: Long = 0
    val startTimeInMills: Long
        get() = startTime * 1000L
}
