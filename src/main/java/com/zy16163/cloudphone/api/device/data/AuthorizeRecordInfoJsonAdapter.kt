/*
 * Converts AuthorizeRecordInfo objects to and from JSON objects with snake_case keys, using
 * Moshi's streaming reader and writer. fromJson walks the object key by key and matches each name
 * against one shared options table. It holds the values in locals and builds a fresh
 * AuthorizeRecordInfo only after the closing brace. toJson writes all eight keys back in a fixed
 * order. Both directions use per-type adapters that are looked up once from the Moshi instance at
 * construction and reused for every field of that type.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class AuthorizeRecordInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AuthorizeRecordInfo>() {
    /**
     * selectName returns the position of a matched key in this list, so this order must stay in
     * step with the when branches in fromJson: index 0 is cancel_time, 5 is id and 7 is
     * start_time.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cancel_time", "canceled", "create_time", "device_name",
            "end_time", "id", "left_time", "start_time")

    /**
     * One Long adapter serves all four time fields, both when reading and when writing.
     */
    private val cancelTimeAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "cancelTime")

    private val canceledAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "canceled")

    private val deviceNameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "deviceName")

    private val leftTimeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "leftTime")

    override fun fromJson(reader: JsonReader): AuthorizeRecordInfo {
        // Null here means the key never appeared, so the value the constructor gave is kept; a key
        // repeated in the input ends with its last value.
        var cancelTime: Long? = null
        var canceled: Boolean? = null
        var createTime: Long? = null
        var deviceName: String? = null
        var endTime: Long? = null
        var id: String? = null
        var leftTime: Int? = null
        var startTime: Long? = null
        // Only the nullable strings need set flags, to tell an explicit JSON null, which clears
        // the field, from an absent key, which leaves it alone.
        var deviceName_set = false
        var id_set = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their whole value, nested or not.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null from the primitive adapter stops parsing with an error naming both
                    // the property and the JSON key.
                    cancelTime = cancelTimeAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("cancelTime",
                            "cancel_time", reader)
                }
                1 -> {
                    canceled = canceledAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("canceled", "canceled",
                            reader)
                }
                2 -> {
                    createTime = cancelTimeAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("createTime",
                            "create_time", reader)
                }
                3 -> {
                    deviceName = deviceNameAdapter.fromJson(reader)
                    deviceName_set = true
                }
                4 -> {
                    endTime = cancelTimeAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("endTime", "end_time",
                            reader)
                }
                5 -> {
                    id = deviceNameAdapter.fromJson(reader)
                    id_set = true
                }
                6 -> {
                    leftTime = leftTimeAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("leftTime", "left_time",
                            reader)
                }
                7 -> {
                    startTime = cancelTimeAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("startTime",
                            "start_time", reader)
                }
            }
        }
        reader.endObject()
        val result = AuthorizeRecordInfo().apply {
            this.cancelTime = cancelTime ?: this.cancelTime
            this.canceled = canceled ?: this.canceled
            this.createTime = createTime ?: this.createTime
            // For example, {"device_name": null} sets deviceName to null, while {} keeps the
            // constructor's value.
            if (deviceName_set) this.deviceName = deviceName
            this.endTime = endTime ?: this.endTime
            if (id_set) this.id = id
            this.leftTime = leftTime ?: this.leftTime
            this.startTime = startTime ?: this.startTime
        }
        return result
    }

    override fun toJson(writer: JsonWriter, info: AuthorizeRecordInfo?) {
        // A null record is refused, so callers that may pass null must wrap this adapter with
        // nullSafe().
        if (info == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("cancel_time")
        cancelTimeAdapter.toJson(writer, info.cancelTime)
        writer.name("canceled")
        canceledAdapter.toJson(writer, info.canceled)
        writer.name("create_time")
        cancelTimeAdapter.toJson(writer, info.createTime)
        writer.name("device_name")
        deviceNameAdapter.toJson(writer, info.deviceName)
        writer.name("end_time")
        cancelTimeAdapter.toJson(writer, info.endTime)
        writer.name("id")
        deviceNameAdapter.toJson(writer, info.id)
        writer.name("left_time")
        leftTimeAdapter.toJson(writer, info.leftTime)
        writer.name("start_time")
        cancelTimeAdapter.toJson(writer, info.startTime)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 41 is the exact length of the result: 21 for the prefix, 19 for the class name
        // and 1 for the parenthesis.
        return StringBuilder(41)
                .append("GeneratedJsonAdapter(").append("AuthorizeRecordInfo")
                .append(')').toString()
    }
}
