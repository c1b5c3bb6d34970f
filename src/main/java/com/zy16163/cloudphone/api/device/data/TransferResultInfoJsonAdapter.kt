/*
 * Converts TransferResultInfo to and from a JSON object with keys id, success_cnt and fail_cnt.
 * fromJson accepts the keys in any order and tracks which ones appeared in a bit mask. When all
 * three appeared it calls the plain constructor. Otherwise it uses Kotlin's synthetic
 * default-argument constructor, which it looks up once and caches.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

import java.lang.reflect.Constructor

class TransferResultInfoJsonAdapter(moshi: Moshi) : JsonAdapter<TransferResultInfo>() {
    /**
     * Position in this list is the index selectName returns, and it matches the when branches: 0
     * id, 1 success_cnt, 2 fail_cnt.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "success_cnt", "fail_cnt")

    private val orderIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "orderId")

    private val successCountAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "successCount")

    /**
     * Filled on the first read that lacks a key and reused after that; it is volatile so other
     * threads see the stored value.
     */
    @Volatile
    private var cachedConstructor: Constructor<TransferResultInfo>? = null

    override fun fromJson(reader: JsonReader): TransferResultInfo {
        var orderId: String? = null
        var successCount: Int? = 0
        var failCount: Int? = 0

        // Every bit starts set, and reading a key clears its bit, so any bit left set marks a key
        // that was absent from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    orderId = orderIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    successCount = successCountAdapter.fromJson(reader) ?:
                            throw MoshiUtil.unexpectedNull("successCount", "success_cnt", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    failCount = successCountAdapter.fromJson(reader) ?:
                            throw MoshiUtil.unexpectedNull("failCount", "fail_cnt", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing only bits 0 to 2 gives 0xfffffff8, which means every key was read and no
        // default is needed.
        return if (mask0 == 0xfffffff8.toInt()) {
            TransferResultInfo(
                    orderId = orderId,
                    successCount = successCount!!,
                    failCount = failCount!!
            )
        } else {
            // Example: {"id":"a","fail_cnt":2} leaves 0xfffffffa. Bit 1 is still set, so the
            // synthetic constructor substitutes the class default for successCount instead of the
            // local 0 passed in.
            val localConstructor = cachedConstructor ?: TransferResultInfo::class.java.getDeclaredConstructor(
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { cachedConstructor = it }
            localConstructor.newInstance(orderId, successCount, failCount, mask0, null)
        }
    }

    /**
     * Writes all three keys every time, in the same order as options; a null value throws.
     */
    override fun toJson(writer: JsonWriter, value: TransferResultInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        orderIdAdapter.toJson(writer, value.orderId)

        writer.name("success_cnt")
        successCountAdapter.toJson(writer, value.successCount)

        writer.name("fail_cnt")
        successCountAdapter.toJson(writer, value.failCount)

        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(40).append("GeneratedJsonAdapter(").append("TransferResultInfo")
                .append(')').toString()
    }
}
