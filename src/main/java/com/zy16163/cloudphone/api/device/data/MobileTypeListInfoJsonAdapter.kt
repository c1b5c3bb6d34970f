/*
 * Converts MobileTypeListInfo to and from a JSON object with the keys "data" and "total". fromJson
 * collects both values and passes them to the constructor, so both keys are required and neither
 * may be null. toJson writes both keys in that order.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.zy16163.cloudphone.api.data.RechargeTypeInfo
import com.squareup.moshi.internal.Util as MoshiUtil

class MobileTypeListInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MobileTypeListInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data", "total")
    /**
     * Built from a parameterized List<RechargeTypeInfo> type, so each element is parsed by
     * whatever adapter Moshi has for RechargeTypeInfo.
     */
    private val dataAdapter: JsonAdapter<List<RechargeTypeInfo>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RechargeTypeInfo::class.java),
            emptySet(), "data")
    private val totalAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "total")
    override fun fromJson(reader: JsonReader): MobileTypeListInfo {
        var data: List<RechargeTypeInfo>? = null
        var total: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null is rejected here, separately from the missing-key check
                    // after the loop.
                    data = dataAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("data_", "data",
                        reader)
                }
                1 -> {
                    total = totalAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("total", "total",
                        reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unknown name and its value must be consumed so that the next
                    // hasNext or selectName call sees the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, which throws a missing-property
        // JsonDataException; for example, {"data":[]} fails for lack of "total".
        return MobileTypeListInfo(data ?: throw MoshiUtil.missingProperty("data_", "data", reader),
            total ?: throw MoshiUtil.missingProperty("total", "total", reader))
    }

    override fun toJson(writer: JsonWriter, value: MobileTypeListInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.name("total")
        totalAdapter.toJson(writer, value.total)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MobileTypeListInfo").append(')')
    }
}
