/*
 * Converts between DeviceChangeHistoryInfo values and JSON objects with the keys total and
 * records, where records is handled by a list adapter over DeviceChangeHistoryDetail. fromJson
 * records the keys it sees in a two-bit mask. With both keys present it calls the constructor
 * directly. Otherwise it uses a cached reflective constructor, so a missing key takes the class's
 * default of 0 or an empty list. toJson always writes both keys.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class DeviceChangeHistoryInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceChangeHistoryInfo>() {
    private val options: JsonReader.Options = JsonReader.Options.of("total", "records")

    private val totalAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, setOf(), "total")

    /**
     * Types.newParameterizedType builds the List<DeviceChangeHistoryDetail> type, so Moshi returns
     * a list adapter that converts each element with its DeviceChangeHistoryDetail adapter.
     */
    private val changeHistoryListAdapter: JsonAdapter<List<DeviceChangeHistoryDetail>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, DeviceChangeHistoryDetail::class.java), setOf(), "changeHistoryList")

    @Volatile
    private var constructorCache: Constructor<DeviceChangeHistoryInfo>? = null

    override fun fromJson(reader: JsonReader): DeviceChangeHistoryInfo {
        var total: Int = 0
        var changeHistoryList: List<DeviceChangeHistoryDetail>? = null
        // Bit 0 marks total and bit 1 marks records. For example, JSON holding only records leaves
        // 0xfffffffd, so total falls back to 0.
        var mask = 0.inv()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    total = totalAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("total", "total", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    changeHistoryList =
                        changeHistoryListAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("changeHistoryList", "records", reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both fields present: call the primary constructor directly.
        return if (mask == 0xfffffffc.toInt()) {
            DeviceChangeHistoryInfo(total, changeHistoryList as List<DeviceChangeHistoryDetail>)
        } else {
            val localConstructor: Constructor<DeviceChangeHistoryInfo> =
                constructorCache
                    ?: DeviceChangeHistoryInfo::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType,
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { constructorCache = it }
            // The mask tells the constructor which arguments to replace with defaults, and the
            // trailing null fills the marker parameter.
            localConstructor.newInstance(
                total,
                changeHistoryList,
                mask,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: DeviceChangeHistoryInfo?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total")
        totalAdapter.toJson(writer, value_.total)
        writer.name("records")
        changeHistoryListAdapter.toJson(writer, value_.changeHistoryList)
        writer.endObject()
    }

    override fun toString(): String = buildString(45) { append("GeneratedJsonAdapter(").append("DeviceChangeHistoryInfo").append(')') }
}
