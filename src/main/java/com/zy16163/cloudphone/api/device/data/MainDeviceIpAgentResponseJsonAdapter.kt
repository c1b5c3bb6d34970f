/*
 * Converts MainDeviceIpAgentResponse to and from a JSON object with the keys "enabled" and "ip",
 * using Moshi-supplied adapters for each field. fromJson reads keys in any order into locals and
 * skips unknown keys. It then copies the values onto a newly constructed instance. toJson writes
 * both keys for any non-null value.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class MainDeviceIpAgentResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MainDeviceIpAgentResponse>() {
    /**
     * Position fixes the selectName result: 0 means "enabled", 1 means "ip", and -1 means any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enabled", "ip")

    private val enabledAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "enabled")

    private val ipAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "ip")

    override fun fromJson(reader: JsonReader): MainDeviceIpAgentResponse {
        var enabled: Boolean? = null
        var ip: String? = null
        // Set only when "ip" appears. An explicit JSON null still overwrites the instance's ip,
        // while an absent key leaves it untouched.
        var ip_set: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for "enabled" fails with JsonDataException instead of being
                    // treated as absent.
                    enabled = enabledAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("enabled",
                        "enabled", reader)
                }

                1 -> {
                    ip = ipAdapter.fromJson(reader)
                    ip_set = true
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MainDeviceIpAgentResponse().apply {
            // If "enabled" never appeared, the value the new instance was constructed with is
            // kept.
            this.enabled = enabled ?: this.enabled
            if (ip_set)
                this.ip = ip
        }
    }

    override fun toJson(writer: JsonWriter, value: MainDeviceIpAgentResponse?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("enabled")
        enabledAdapter.toJson(writer, value.enabled)
        writer.name("ip")
        ipAdapter.toJson(writer, value.ip)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("MainDeviceIpAgentResponse").append(')')
    }
}
