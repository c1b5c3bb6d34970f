/*
 * Converts ExchangeHistoryResponse to and from a JSON object with keys total and records. fromJson
 * reads the keys in any order and clears a mask bit for each key it sees. It uses the plain
 * constructor only when both keys appeared. Otherwise it passes the mask to Kotlin's synthetic
 * default-argument constructor, so missing properties keep their declared defaults.
 */
package com.zy16163.cloudphone.api.exchange.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil

import java.lang.reflect.Constructor

class ExchangeHistoryResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ExchangeHistoryResponse>() {
    /**
     * Index 0 is total and index 1 is records, matching the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("total",
            "records")

    private val totalAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "total")

    /**
     * Built from the parameterized type List<ExchangeHistoryInfo>, so Moshi resolves an element
     * adapter for ExchangeHistoryInfo and applies it to each array item.
     */
    private val exchangeHistoryInfoListAdapter: JsonAdapter<List<ExchangeHistoryInfo>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ExchangeHistoryInfo::class.java),
            emptySet(), "exchangeHistoryInfoList")

    @Volatile
    private var cachedConstructor: Constructor<ExchangeHistoryResponse>? = null

    override fun fromJson(reader: JsonReader): ExchangeHistoryResponse {
        var total: Int? = 0
        var exchangeHistoryInfoList: List<ExchangeHistoryInfo>? = null

        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // total may be absent but not null; a JSON null raises an error.
                    total = totalAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull(
                            "total",
                            "total", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    // There is no null check here, unlike total, because the property is nullable.
                    exchangeHistoryInfoList = exchangeHistoryInfoListAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing both low bits gives 0xfffffffc, which means total and records were both
        // present.
        return if (mask0 == 0xfffffffc.toInt()) {
            ExchangeHistoryResponse(
                    total = total!!,
                    exchangeHistoryInfoList = exchangeHistoryInfoList
            )
        } else {
            // Example: {"records":[]} clears only bit 1, leaving 0xfffffffd. Bit 0 stays set, so
            // total takes its default of 0. The parameter types are Int, List, the Int mask, then
            // the marker.
            val localConstructor = cachedConstructor ?: ExchangeHistoryResponse::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
                    MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { cachedConstructor = it }
            localConstructor.newInstance(total, exchangeHistoryInfoList, mask0, null)
        }
    }

    /**
     * Writes total and then records; a null value throws NullPointerException.
     */
    override fun toJson(writer: JsonWriter, value: ExchangeHistoryResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("total")
        totalAdapter.toJson(writer, value.total)

        writer.name("records")
        exchangeHistoryInfoListAdapter.toJson(writer, value.exchangeHistoryInfoList)

        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(45).append("GeneratedJsonAdapter(")
                .append("ExchangeHistoryResponse").append(')').toString()
    }
}
