/*
 * Maps CancelAuthorizeSuccess to and from a JSON object whose only known key is cancel_time.
 * fromJson skips every other key and remembers the last cancel_time it sees. It then copies that
 * value onto a new instance, falling back to the class default of 0 when the key is absent.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class CancelAuthorizeSuccessJsonAdapter(moshi: Moshi) : JsonAdapter<CancelAuthorizeSuccess>() {
    private val options: JsonReader.Options = JsonReader.Options.of("cancel_time")

    private val cancelTimeAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "cancelTime")

    override fun fromJson(reader: JsonReader): CancelAuthorizeSuccess {
        // Stays null when the key is missing, which is how the default survives.
        var cancelTime: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null result stops parsing with an error naming cancelTime and cancel_time.
                    cancelTime = cancelTimeAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("cancelTime",
                            "cancel_time", reader)
                }
            }
        }
        reader.endObject()
        return CancelAuthorizeSuccess().apply {
            this.cancelTime = cancelTime ?: this.cancelTime
        }
    }

    override fun toJson(writer: JsonWriter, success: CancelAuthorizeSuccess?) {
        if (success == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("cancel_time")
        cancelTimeAdapter.toJson(writer, success.cancelTime)
        writer.endObject()
    }

    override fun toString(): String {
        // 44 matches the result's length: 21 + 22 + 1.
        return StringBuilder(44)
                .append("GeneratedJsonAdapter(").append("CancelAuthorizeSuccess")
                .append(')').toString()
    }
}
