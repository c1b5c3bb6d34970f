/*
 * Reads and writes DeviceResponse as a JSON object with "devices" and "total" keys. fromJson
 * collects values into locals, then builds a default DeviceResponse and overwrites only what the
 * JSON supplied, so missing keys keep the class initializers. The device list is decoded by an
 * adapter that Moshi builds for List<DeviceInfo>.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil

class DeviceResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("devices", "total")

    private val devicesAdapter: JsonAdapter<List<DeviceInfo>> = moshi.adapter(
        Types.newParameterizedType(MutableList::class.java, DeviceInfo::class.java),
        emptySet(), "devices"
    )

    private val totalAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "total")

    override fun fromJson(reader: JsonReader): DeviceResponse {
        var devices: List<DeviceInfo>? = null
        var total: Int? = null

        // Records whether "devices" appeared, because a JSON null for it is a valid value that
        // must still replace the default, unlike an absent key.
        var isDevicesSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    devices = devicesAdapter.fromJson(reader)
                    isDevicesSet = true
                }

                // total maps to a non-null Int, so an explicit JSON null is rejected rather than
                // treated as absent.
                1 -> total = totalAdapter.fromJson(reader)
                    ?: throw MoshiUtil.unexpectedNull("total", "total", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DeviceResponse().apply {
            if (isDevicesSet) {
                this.devices = devices
            }
            // For input {"devices":[]}, total stays null here and the property keeps its initial
            // 0.
            this.total = total ?: this.total
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeviceResponse?) {
        requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("devices")
        devicesAdapter.toJson(writer, value_.devices)
        writer.name("total")
        totalAdapter.toJson(writer, value_.total)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DeviceResponse)"
    }
}
