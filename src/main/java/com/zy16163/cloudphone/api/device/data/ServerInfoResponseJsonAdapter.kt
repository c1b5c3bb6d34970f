/*
 * Converts ServerInfoResponse to and from a JSON object with a single "timestamp" key. fromJson
 * scans every key, keeps the last "timestamp" it sees and skips all other keys. It then sets that
 * value on a fresh instance. toJson writes only that key.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class ServerInfoResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerInfoResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("timestamp")

    private val timestampAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "timestamp")

    override fun fromJson(reader: JsonReader): ServerInfoResponse {
        // Boxed and null until the key is seen, so an absent key can be told apart from 0.
        var timestamp: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is rejected because timestamp is a primitive Long.
                    timestamp = timestampAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("timestamp",
                        "timestamp", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ServerInfoResponse().apply {
            // A missing key keeps the default 0; for example, {} yields timestamp 0 and
            // {"timestamp":5} yields 5.
            this.timestamp = timestamp ?: this.timestamp
        }
    }

    override fun toJson(writer: JsonWriter, value: ServerInfoResponse?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("timestamp")
        timestampAdapter.toJson(writer, value.timestamp)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("ServerInfoResponse").append(')')
    }
}
