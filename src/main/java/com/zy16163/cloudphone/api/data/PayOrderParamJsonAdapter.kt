/*
 * Converts PayOrderParam to and from a JSON object keyed recharge_id, count, pay_method and extra,
 * and hands the nested extra object to the PayOrderExtra adapter from the same Moshi instance.
 * fromJson records in a bit mask which defaultable keys were seen, then uses either the primary
 * constructor or a lazily cached synthetic one. toJson writes all four keys in a fixed order.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class PayOrderParamJsonAdapter(moshi: Moshi) : JsonAdapter<PayOrderParam>() {
    /**
     * selectName returns indexes 0 to 3 that map to the when branches in fromJson, so reordering
     * this list means reordering those branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("recharge_id",
        "count",
        "pay_method",
        "extra")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "rechargeId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "count")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "payMethod")

    private val payOrderExtraAdapter: JsonAdapter<PayOrderExtra> =
        moshi.adapter(PayOrderExtra::class.java, emptySet(), "extra")

    @Volatile
    private var constructorRef: Constructor<PayOrderParam>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("PayOrderParam").append(')')
    }

    override fun fromJson(reader: JsonReader): PayOrderParam {
        var rechargeId: String? = null
        // Starts at 0, which is also the declared default, so the synthetic path receives a
        // non-null Int even when count is absent.
        var count: Int? = 0
        var payMethod: String? = null
        var extra: PayOrderExtra? = null
        reader.beginObject()
        // Bit 1 stands for count and bit 2 for payMethod; rechargeId and extra are required and
        // have no bit.
        var mask = 0xffffffff.toInt()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null fails here at once with unexpectedNull, while a missing key is
                // reported later by missingProperty.
                0 -> rechargeId = stringAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("rechargeId",
                    "recharge_id", reader)

                1 -> {
                    count = intAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("count", "count", reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    payMethod = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }

                3 -> extra = payOrderExtraAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("extra", "extra",
                    reader)

            }
        }
        reader.endObject()
        // 0xfffffff9 means bits 1 and 2 were both cleared, that is, count and pay_method were both
        // present.
        if (mask == 0xfffffff9.toInt()) {
            return PayOrderParam(
                rechargeId = rechargeId ?: throw MoshiUtil.missingProperty("rechargeId", "recharge_id", reader),
                count = count!!,
                payMethod = payMethod,
                extra = extra ?: throw MoshiUtil.missingProperty("extra", "extra", reader)
            )
        } else {
            // Example: recharge_id, count and extra without pay_method leave mask 0xfffffffd, so
            // this path runs, and bit 2 makes the constructor use payMethod's default null; the
            // required fields are still checked before the call.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: PayOrderParam::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, String::class.java, PayOrderExtra::class.java, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).let {
                    constructorRef = it
                    it
                }
            
            // The synthetic constructor applies the defaults for the parameters flagged in mask
            val instance = localConstructor.newInstance(
                rechargeId ?: throw MoshiUtil.missingProperty("rechargeId", "recharge_id", reader),
                count,
                payMethod,
                extra ?: throw MoshiUtil.missingProperty("extra", "extra", reader),
                mask,
                null
            )
            
            return instance
        }
    }

    override fun toJson(writer: JsonWriter, value: PayOrderParam?) {
        // Writing a null PayOrderParam fails immediately instead of emitting a JSON null.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("recharge_id")
        stringAdapter.toJson(writer, value.rechargeId)
        writer.name("count")
        intAdapter.toJson(writer, value.count)
        writer.name("pay_method")
        nullableStringAdapter.toJson(writer, value.payMethod)
        writer.name("extra")
        payOrderExtraAdapter.toJson(writer, value.extra)
        writer.endObject()
    }
}
