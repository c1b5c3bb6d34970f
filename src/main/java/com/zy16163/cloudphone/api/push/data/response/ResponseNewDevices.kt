/*
 * Collects the ids listed under data.device_ids of a new-devices push into a list.
 */
package com.zy16163.cloudphone.api.push.data.response

import org.json.JSONObject

class ResponseNewDevices() : Response() {
    var ids: List<String>? = null

    override fun fromJson(json: JSONObject): Response {
        super.fromJson(json)
        val data = json.optJSONObject("data") ?: return this
        val newIds = data.optJSONArray("device_ids")
        if (newIds != null) {
            // Unlike the expired-device set, this list keeps duplicates and original order. With
            // no array, ids stays null.
            val result = ArrayList<String>()
            for (i in 0 until newIds.length()) {
                val id = newIds.optString(i)
                result.add(id)
            }
            ids = result
        }
        return this
    }
}
