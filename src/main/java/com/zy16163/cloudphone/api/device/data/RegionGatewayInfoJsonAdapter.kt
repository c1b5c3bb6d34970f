/*
 * Converts RegionGatewayInfo to and from a JSON object whose "gateway" key maps to gatewayUrl and
 * whose "region" key maps to region. fromJson reads keys in any order and skips unknown ones. It
 * then fills a default instance with only the values that were present. toJson emits both keys,
 * and gateway may be written as null.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class RegionGatewayInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegionGatewayInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("gateway", "region")

    /**
     * Typed nullable so that a JSON null can pass through to gatewayUrl.
     */
    private val gatewayUrlAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "gatewayUrl")

    private val regionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "region")

    override fun fromJson(reader: JsonReader): RegionGatewayInfo {
        var gatewayUrl: String? = null
        var region: String? = null
        // Set only when "gateway" appears. An absent key keeps the default null, and an explicit
        // null is applied as given.
        var gatewayUrl_set: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    gatewayUrl = gatewayUrlAdapter.fromJson(reader)
                    gatewayUrl_set = true
                }

                1 -> {
                    // A null "region" is an error here, not a fallback to the empty default.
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
        return RegionGatewayInfo().apply {
            if (gatewayUrl_set)
                this.gatewayUrl = gatewayUrl
            // A missing "region" keeps ""; for example, {"gateway":"x"} gives region "" and
            // gatewayUrl "x".
            this.region = region ?: this.region
        }
    }

    override fun toJson(writer: JsonWriter, value: RegionGatewayInfo?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("gateway")
        gatewayUrlAdapter.toJson(writer, value.gatewayUrl)
        writer.name("region")
        regionAdapter.toJson(writer, value.region)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("RegionGatewayInfo").append(')')
    }
}
