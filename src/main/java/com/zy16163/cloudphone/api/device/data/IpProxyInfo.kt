/*
 * Holds an IP proxy's enabled flag, its expiry in seconds and its address, plus derived expiry
 * values in milliseconds.
 */
package com.zy16163.cloudphone.api.device.data

import com.zy16163.cloudphone.core.DeviceCallback
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.zy16163.cloudphone.core.ServiceLocator
import java.io.Serializable

@JsonClass(generateAdapter = true)
class IpProxyInfo : Serializable {
    @Json(name = "enabled")
    var enabled: Boolean = false

    @Json(name = "expire_time")
    var expireTimeInS: Long = 0

    @Json(name = "ip")
    var ip: String? = null

    @Json(ignore = true)
    val expireTime
        get() = expireTimeInS * 1000

    /**
     * Milliseconds left until expiry, corrected by the clock offset from DeviceCallback; negative
     * once expired.
     */
    val alignLeftTime get() = expireTime +
            ServiceLocator.getService(DeviceCallback::class.java).syncClockOffset(false) -
        System.currentTimeMillis()
}
