/*
 * Copies every key of the data object into changedConfig with its raw JSON value, after the base
 * parse.
 */
package com.quavino.inner.core.push.data

import org.json.JSONObject

/**
 * 用户配置更新
 */
class ResponseUserConfigUpdate : Response() {
    /**
     * 配置改变的数据
     */
    val changedConfig = hashMapOf<String, Any?>()

    override fun fromJson(json: JSONObject): ResponseUserConfigUpdate {
        super.fromJson(json)
        val data = json.optJSONObject("data")
        if (data != null) {
            val keys = data.keys()
            if (keys != null) {
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Values stay as org.json types, such as nested JSONObject or JSONObject.NULL;
                    // a later parse overwrites equal keys.
                    val value = data[key]
                    changedConfig[key] = value
                }
            }
        }
        return this
    }
}
