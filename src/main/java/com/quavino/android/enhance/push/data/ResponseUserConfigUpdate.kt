/*
 * After the inherited parse, copies every key of "data" with its raw value into changedConfig.
 * Nested objects and arrays therefore stay JSONObject and JSONArray instances, and without "data"
 * the map stays empty.
 */
package com.quavino.android.enhance.push.data

import org.json.JSONObject

class ResponseUserConfigUpdate : Response() {


    val changedConfig = HashMap<String, Any>()


    override fun fromJson(json: JSONObject): ResponseUserConfigUpdate {
        super.fromJson(json)
        val data: JSONObject? = json.optJSONObject("data")
        if (data != null) {
            val keys = data.keys()
            if (keys != null) {
                while (keys.hasNext()) {
                    val k = keys.next()
                    changedConfig[k] = data[k]
                }
            }
        }
        return this
    }
}
