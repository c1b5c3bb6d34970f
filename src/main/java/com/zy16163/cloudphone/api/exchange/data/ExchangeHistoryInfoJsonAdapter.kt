/*
 * Converts ExchangeHistoryInfo to and from a JSON object with keys code, device_name, days and
 * exchange_time. fromJson reads the keys in any order and marks each one seen by clearing a bit in
 * a mask. When all four were seen it calls the constructor directly. Otherwise it passes the mask
 * to Kotlin's synthetic default-argument constructor, so absent properties take the defaults
 * declared in ExchangeHistoryInfo. toJson writes all four keys in a fixed order.
 */
package com.zy16163.cloudphone.api.exchange.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

import java.lang.reflect.Constructor

class ExchangeHistoryInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ExchangeHistoryInfo>() {
    /**
     * Position in this list is the index selectName returns: 0 code, 1 device_name, 2 days, 3
     * exchange_time.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code",
            "device_name", "days", "exchange_time")

    /**
     * Used for both string keys, code and device_name.
     */
    private val exchangeCodeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "exchangeCode")

    private val deviceRemainDaysAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "deviceRemainDays")

    private val exchangeTimeAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "exchangeTime")

    /**
     * Looked up on the first read that lacks a key, then reused; it is volatile so other threads
     * see it.
     */
    @Volatile
    private var cachedConstructor: Constructor<ExchangeHistoryInfo>? = null

    override fun fromJson(reader: JsonReader): ExchangeHistoryInfo {
        var exchangeCode: String? = null
        var deviceName: String? = null
        var deviceRemainDays: Int? = 0
        var exchangeTime: Long? = 0L

        // Bits 0 to 3 follow the options order, and a set bit means that key was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    exchangeCode = exchangeCodeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    deviceName = exchangeCodeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    // A JSON null for days or exchange_time fails with an error that names both
                    // the property and the key.
                    deviceRemainDays = deviceRemainDaysAdapter.fromJson(reader) ?:
                            throw MoshiUtil.unexpectedNull("deviceRemainDays",
                                    "days", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    exchangeTime = exchangeTimeAdapter.fromJson(reader) ?:
                            throw MoshiUtil.unexpectedNull("exchangeTime",
                                    "exchange_time", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing all four low bits gives 0xfffffff0, which means every property came from JSON.
        return if (mask0 == 0xfffffff0.toInt()) {
            ExchangeHistoryInfo(
                    exchangeCode = exchangeCode,
                    deviceName = deviceName,
                    deviceRemainDays = deviceRemainDays!!,
                    exchangeTime = exchangeTime!!
            )
        } else {
            // Example: {"code":"x","days":3} clears bits 0 and 2, leaving 0xfffffffa. Bits 1 and 3
            // stay set, so deviceName becomes null and exchangeTime becomes 0L from the data class
            // defaults. The parameter types must match the constructor: two Strings, Int, Long,
            // the Int mask, then the marker.
            val localConstructor = cachedConstructor ?: ExchangeHistoryInfo::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { cachedConstructor = it }
            // null is passed for the marker slot.
            localConstructor.newInstance(exchangeCode, deviceName, deviceRemainDays, exchangeTime,
                    mask0, null)
        }
    }

    /**
     * Writes every key in the options order; a null value throws.
     */
    override fun toJson(writer: JsonWriter, value: ExchangeHistoryInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("code")
        exchangeCodeAdapter.toJson(writer, value.exchangeCode)

        writer.name("device_name")
        exchangeCodeAdapter.toJson(writer, value.deviceName)

        writer.name("days")
        deviceRemainDaysAdapter.toJson(writer, value.deviceRemainDays)

        writer.name("exchange_time")
        exchangeTimeAdapter.toJson(writer, value.exchangeTime)

        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(41).append("GeneratedJsonAdapter(").append("ExchangeHistoryInfo")
                .append(')').toString()
    }
}
