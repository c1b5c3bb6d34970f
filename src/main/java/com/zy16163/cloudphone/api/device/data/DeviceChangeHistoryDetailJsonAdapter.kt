/*
 * Converts between DeviceChangeHistoryDetail values and JSON objects with the keys device_name,
 * create_time, id and keep_data. fromJson reads the keys in any order and clears one bit of a mask
 * for each key it sees. If all four keys were read, it calls the plain constructor. Otherwise it
 * calls a cached reflective constructor that also takes the mask, so each missing parameter gets
 * its declared default. toJson writes all four keys in a fixed order, and the one nullable-string
 * adapter is used for both device_name and id.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class DeviceChangeHistoryDetailJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceChangeHistoryDetail>() {
    /**
     * Option indices 0 to 3 match the when branches in fromJson, so reordering these strings
     * changes which field each key fills.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device_name", "create_time", "id", "keep_data")

    private val deviceNameAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(), "deviceName")

    /**
     * Uses the primitive long type, so a JSON null for create_time comes back as null, and
     * fromJson turns that into an error instead of storing it.
     */
    private val createTimeAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, setOf(), "createTimeInSecond")

    private val keepDataAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, setOf(), "keepData")

    /**
     * Volatile so a constructor looked up on one thread is seen by other threads. Two threads
     * racing here only repeat the reflective lookup.
     */
    @Volatile
    private var constructorCache: Constructor<DeviceChangeHistoryDetail>? = null

    override fun fromJson(reader: JsonReader): DeviceChangeHistoryDetail {
        var deviceName: String?
        var createTimeInSecond: Long = 0
        var deviceId: String?
        var keepData: Boolean = false
        // Starts with every bit set. Bits 0 to 3 are cleared as device_name, create_time, id and
        // keep_data are read, and any bit still set makes the constructor use that parameter's
        // default. For example, JSON holding only id and keep_data leaves 0xfffffff3.
        var mask = 0.inv()
        reader.beginObject()
        deviceName = null
        deviceId = deviceName
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key that is not listed.
            when (reader.selectName(options)) {
                0 -> {
                    deviceName = deviceNameAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    createTimeInSecond = createTimeAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("createTimeInSecond", "create_time", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    deviceId = deviceNameAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    keepData = keepDataAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("keepData", "keep_data", reader)
                    mask = mask and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Drops the unknown key together with its whole value, including any nested
                    // object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All four fields present: call the primary constructor directly.
        return if (mask == 0xfffffff0.toInt()) {
            DeviceChangeHistoryDetail(
                deviceName = deviceName,
                createTimeInSecond = createTimeInSecond,
                deviceId = deviceId,
                keepData = keepData,
            )
        } else {
            // The parameter list is the four fields, then the Int mask, then the marker type.
            val localConstructor: Constructor<DeviceChangeHistoryDetail> =
                constructorCache
                    ?: DeviceChangeHistoryDetail::class.java.getDeclaredConstructor(
                        String::class.java,
                        Long::class.javaPrimitiveType,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { constructorCache = it }
            localConstructor.newInstance(
                deviceName,
                createTimeInSecond,
                deviceId,
                keepData,
                mask,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: DeviceChangeHistoryDetail?,
    ) {
        // A null value is refused here, so callers that need to write null must wrap the adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_name")
        deviceNameAdapter.toJson(writer, value_.deviceName)
        writer.name("create_time")
        createTimeAdapter.toJson(writer, value_.createTimeInSecond)
        writer.name("id")
        deviceNameAdapter.toJson(writer, value_.deviceId)
        writer.name("keep_data")
        keepDataAdapter.toJson(writer, value_.keepData)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) { append("GeneratedJsonAdapter(").append("DeviceChangeHistoryDetail").append(')') }
}
