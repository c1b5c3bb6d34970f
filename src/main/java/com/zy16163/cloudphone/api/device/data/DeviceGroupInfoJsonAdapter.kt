/*
 * Converts DeviceGroupInfo to and from a three-key JSON object with Moshi. fromJson collects
 * devices_count, id and name into nullable locals and copies those present onto a fresh
 * DeviceGroupInfo, and toJson writes all three back under the same keys.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class DeviceGroupInfoJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceGroupInfo>() {
    /**
     * Index order 0, 1, 2 must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("devices_count", "id", "name")

    private val devicesCountAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "devicesCount")

    /**
     * One non-null String adapter serves both id and name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * All three properties are non-null, so a JSON null for any of them throws, while a missing
     * key keeps the default: {"id":"all"} yields count 0, id "all" and name "". Unknown keys are
     * skipped, and a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): DeviceGroupInfo {
        var devicesCount: Int? = null
        var id: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> devicesCount = devicesCountAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull(
                    "devicesCount", "devices_count", reader)
                1 -> id = stringAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("id", "id",
                    reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("name", "name",
                    reader)
                -1 -> {
                    // selectName does not consume the unmatched name, so it is skipped before its
                    // value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        var result = DeviceGroupInfo()
        result.devicesCount = devicesCount ?: result.devicesCount
        result.id = id ?: result.id
        result.name = name ?: result.name
        return result
    }

    /**
     * Always writes all three keys; a null value throws instead of producing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: DeviceGroupInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("devices_count")
        devicesCountAdapter.toJson(writer, value.devicesCount)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String {
        // 37 is the length of "GeneratedJsonAdapter(DeviceGroupInfo)": 21 + 15 + 1.
        var sb = StringBuilder(37)
        sb.append("GeneratedJsonAdapter(")
        sb.append("DeviceGroupInfo")
        sb.append(')')
        return sb.toString()
    }
}
