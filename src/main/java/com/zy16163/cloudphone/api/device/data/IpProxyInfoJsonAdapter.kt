/*
 * Reads and writes IpProxyInfo as a JSON object with "enabled", "expire_time" and "ip". fromJson
 * collects values into nullable locals, then builds a default IpProxyInfo and overwrites only what
 * the JSON supplied, so absent keys keep false, 0 and null. Explicit nulls are rejected for the
 * two primitive fields but accepted for ip.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class IpProxyInfoJsonAdapter(moshi: Moshi) : JsonAdapter<IpProxyInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enabled", "expire_time", "ip")

    private val enabledAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "enabled")

    private val expireTimeInSAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "expireTimeInS")

    private val ipAdapter: JsonAdapter<String> = moshi.adapter(java.lang.String::class.java,
        emptySet(), "ip")

    override fun fromJson(reader: JsonReader): IpProxyInfo {
        var enabled: Boolean? = null
        var expireTimeInS: Long? = null
        var ip: String? = null

        // Needed because ip may be set to JSON null, which must be told apart from a missing key.
        var isIpSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // enabled and expireTimeInS are primitives, so a JSON null throws instead of
                // falling back to the default.
                0 -> enabled = enabledAdapter.fromJson(reader)
                    ?: throw MoshiUtil.unexpectedNull("enabled", "enabled", reader)

                1 -> expireTimeInS = expireTimeInSAdapter.fromJson(reader)
                    ?: throw MoshiUtil.unexpectedNull("expireTimeInS", "expire_time", reader)

                2 -> {
                    ip = ipAdapter.fromJson(reader)
                    isIpSet = true
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return IpProxyInfo().apply {
            // The Elvis operator keeps the initializer when the key was absent; for example,
            // {"ip":"x"} yields enabled false and expireTimeInS 0.
            this.enabled = enabled ?: this.enabled
            this.expireTimeInS = expireTimeInS ?: this.expireTimeInS
            if (isIpSet) {
                this.ip = ip
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: IpProxyInfo?) {
        requireNotNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("enabled")
        enabledAdapter.toJson(writer, value_.enabled)
        writer.name("expire_time")
        // expire_time is written back in seconds, not as the derived milliseconds.
        expireTimeInSAdapter.toJson(writer, value_.expireTimeInS)
        writer.name("ip")
        ipAdapter.toJson(writer, value_.ip)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(IpProxyInfo)"
    }

}
