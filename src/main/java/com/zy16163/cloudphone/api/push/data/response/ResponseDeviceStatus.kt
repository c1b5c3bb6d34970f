/*
 * Fills device-state fields from the data object of a status push. When data is absent, every
 * field keeps its prior value.
 */
package com.zy16163.cloudphone.api.push.data.response

import com.zy16163.cloudphone.core.optStringOrDefault
import org.json.JSONObject

class ResponseDeviceStatus(): Response()  {
    var id: String? = null
    var agent: String? = null
    var region: String? = null
    var container: String? = null
    var containerStatus: String? = null
    /**
     * -1 stands for no port. It is kept when the key is missing, since it is passed as the optInt
     * default.
     */
    var port: Int = -1
    var rootStatus: Boolean? = null
    var operationStatus: String? = null
    var operation: String? = null

    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)

        val obj = json.optJSONObject("data")
        if (obj != null) {
            id = obj.optStringOrDefault("id", null)
            agent = obj.optStringOrDefault("agent", null)
            region = obj.optStringOrDefault("region", null)
            container = obj.optStringOrDefault("container", null)
            containerStatus = obj.optStringOrDefault("container_status", null)
            port = obj.optInt("port", port)
            // optBoolean without a default gives false for a missing key, so after a parse with
            // data present, rootStatus is never null.
            rootStatus = obj.optBoolean("root")
            // These two are written only when their key exists. Otherwise they keep their current
            // value, which is null on a new instance.
            if (obj.has("op_code")) {
                operationStatus = obj.optStringOrDefault("op_code", "")
            }
            if (obj.has("last_op")) {
                operation = obj.optStringOrDefault("last_op", "")
            }
        }
        return this
    }
}
