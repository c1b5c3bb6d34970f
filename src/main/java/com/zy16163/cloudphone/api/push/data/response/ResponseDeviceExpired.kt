/*
 * Reads the expired-device push and collects the ids under data.device_ids into deviceIds.
 */
package com.zy16163.cloudphone.api.push.data.response

import org.json.JSONObject

class ResponseDeviceExpired(): Response() {
    var deviceIds: MutableSet<String>? = null

    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)

        val jsonData = json.optJSONObject("data")
        val ids = jsonData?.optJSONArray("device_ids")
        if (ids != null) {
            // A linked set drops repeats but keeps first-seen order, so ["a","b","a"] gives {a,
            // b}. With no array, deviceIds stays null.
            deviceIds = linkedSetOf<String>().apply {
                for (i in 0 until ids.length()) {
                    val id = ids.optString(i)
                    add(id)
                }
            }
        }

        return this
    }
}
