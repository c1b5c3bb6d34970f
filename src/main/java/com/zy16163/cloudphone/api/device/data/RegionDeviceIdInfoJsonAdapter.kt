/*
 * Converts RegionDeviceIdInfo to and from a JSON object keyed "device_ids" and "region". fromJson
 * gathers values into locals while skipping unknown keys. It then builds a default instance and
 * overwrites only the fields the JSON supplied. toJson writes both keys for any non-null value.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil

class RegionDeviceIdInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegionDeviceIdInfo>() {
    /**
     * Names are matched by position: "device_ids" is 0 and "region" is 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device_ids", "region")

    private val deviceIdsAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "deviceIds")

    private val regionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "region")

    override fun fromJson(reader: JsonReader): RegionDeviceIdInfo {
        var deviceIds: List<String>? = null
        var region: String? = null
        // Separates an explicit "device_ids": null, which is applied, from an absent key, which
        // keeps the default.
        var deviceIds_set: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    deviceIds = deviceIdsAdapter.fromJson(reader)
                    deviceIds_set = true
                }

                1 -> {
                    // region is non-nullable, so a JSON null fails with JsonDataException rather
                    // than falling back to the empty default.
                    region = regionAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("region",
                        "region", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RegionDeviceIdInfo().apply {
            if (deviceIds_set)
                this.deviceIds = deviceIds
            // An absent "region" leaves the default empty string; for example,
            // {"device_ids":["a"]} yields region "" and deviceIds ["a"].
            this.region = region ?: this.region
        }
    }

    override fun toJson(writer: JsonWriter, value: RegionDeviceIdInfo?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("device_ids")
        deviceIdsAdapter.toJson(writer, value.deviceIds)
        writer.name("region")
        regionAdapter.toJson(writer, value.region)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("RegionDeviceIdInfo").append(')')
    }
}
