/*
 * Parses a device-info push: after the base fields, it reads the "data" object and sets each
 * optional value together with its changed flag only when its key is present, so consumers check
 * the flag before using the value.
 */
package com.zy16163.cloudphone.api.push.data.response

import com.zy16163.cloudphone.api.device.data.IpProxyInfo
import com.zy16163.cloudphone.core.optStringOrDefault
import org.json.JSONObject

/**
 * 设备信息变化的推送：data 里只带变化了的字段（name / is_accredit_device / ip_agent），
 * 对应的 xxxChanged 标出哪些字段带来了。
 */
class ResponseDeviceInfo() : Response() {
    var id: String? = null
    var name: String? = null
    var nameChanged = false
    var isAccreditDevice = false
    var accreditChanged = false
    var ipProxy: IpProxyInfo? = null
    var ipProxyChanged = false

    /**
     * When "data" is absent, id, the values and the changed flags all keep their current values,
     * which are null and false on a new object.
     */
    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)

        val obj = json.optJSONObject("data")
        if (obj != null) {
            id = obj.optStringOrDefault("id", null)
            if (obj.has("name")) {
                nameChanged = true
                name = obj.optStringOrDefault("name", null)
            }
            if (obj.has("is_accredit_device")) {
                accreditChanged = true
                isAccreditDevice = obj.optBoolean("is_accredit_device")
            }
            // A JSON null "ip_agent" still marks the proxy as changed, with ipProxy left null.
            if (obj.has("ip_agent")) {
                ipProxyChanged = true
                ipProxy = obj.optJSONObject("ip_agent")?.let {
                    IpProxyInfo().apply {
                        enabled = it.optBoolean("enabled")
                        expireTimeInS = it.optLong("expire_time")
                        ip = it.optStringOrDefault("ip", null)
                    }
                }
            }
        }
        return this
    }
}
