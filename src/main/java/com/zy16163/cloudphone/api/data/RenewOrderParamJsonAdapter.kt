/*
 * Converts RenewOrderParam to and from JSON objects with the keys recharge_id, count, invite_code,
 * pay_method and extra, using one Moshi adapter per value type. fromJson reads keys in any order
 * and skips unknown ones. It records in a bit mask which of the two optional strings appeared.
 * When both did, it calls the constructor directly; otherwise it calls the Kotlin default-argument
 * constructor through reflection so the class's own defaults fill the absent ones. toJson writes
 * all five keys in a fixed order.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiErrors
import java.lang.reflect.Constructor

class RenewOrderParamJsonAdapter(moshi: Moshi) : JsonAdapter<RenewOrderParam>() {
    /**
     * selectName returns a key's index in this list, so this order must match the branch numbers
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("recharge_id", "count", "invite_code", "pay_method", "extra")

    private val rechargeIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "rechargeId")

    private val countAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "count")

    /**
     * Shared by invite_code and pay_method; unlike the other adapters, its result may be null.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "inviteCode")

    private val extraAdapter: JsonAdapter<RenewOrderExtra> = moshi.adapter(RenewOrderExtra::class.java, emptySet(), "extra")

    /**
     * Looked up on the first decode that lacks an optional key and reused afterwards; volatile so
     * that a lookup made on one thread is visible to others.
     */
    @Volatile
    private var cachedConstructor: Constructor<RenewOrderParam>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"RenewOrderParam"})"

    public override fun fromJson(reader: JsonReader): RenewOrderParam {
        reader.beginObject()
        // All bits start set; bit 2 stands for inviteCode and bit 3 for payMethod, the
        // constructor's third and fourth parameters, and a set bit asks for that parameter's
        // default value.
        var mask0 = -1
        var rechargeId: String? = null
        var count: Int? = null
        var inviteCode: String? = null
        var payMethod: String? = null
        var extra: RenewOrderExtra? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    rechargeId = rechargeIdAdapter.fromJson(reader)
                            ?: throw MoshiErrors.unexpectedNull("rechargeId", "recharge_id", reader)
                }
                1 -> {
                    count = countAdapter.fromJson(reader) ?: throw MoshiErrors.unexpectedNull("count", "count", reader)
                }
                2 -> {
                    // An explicit JSON null still clears the bit, so null is passed rather than
                    // the default.
                    inviteCode = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    payMethod = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    extra = extraAdapter.fromJson(reader) ?: throw MoshiErrors.unexpectedNull("extra", "extra", reader)
                }
            }
        }
        reader.endObject()
        // 0xfffffff3 is -1 with bits 2 and 3 cleared, so this holds only when both optional keys
        // were read. Example: with only invite_code present the mask is 0xfffffffb, so the
        // reflective path runs and payMethod gets its default.
        if (mask0 == 0xfffffff3.toInt()) {
            return RenewOrderParam(
                    rechargeId = rechargeId ?: throw MoshiErrors.missingProperty("rechargeId", "recharge_id", reader),
                    count = count ?: throw MoshiErrors.missingProperty("count", "count", reader),
                    inviteCode = inviteCode,
                    payMethod = payMethod,
                    extra = extra ?: throw MoshiErrors.missingProperty("extra", "extra", reader),
            )
        } else {
            val localConstructor: Constructor<RenewOrderParam>? = cachedConstructor
            val constructor: Constructor<RenewOrderParam> = localConstructor
                    ?: RenewOrderParam::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java, RenewOrderExtra::class.java, Int::class.javaPrimitiveType, MoshiErrors.DEFAULT_CONSTRUCTOR_MARKER).also {
                        cachedConstructor = it
                    }
            // A required key that never appeared raises missingProperty here, whereas a present
            // but null value already failed with unexpectedNull in the loop.
            return constructor.newInstance(rechargeId ?: throw MoshiErrors.missingProperty("rechargeId", "recharge_id", reader), count ?: throw MoshiErrors.missingProperty("count", "count", reader), inviteCode, payMethod, extra ?: throw MoshiErrors.missingProperty("extra", "extra", reader), mask0, null)
        }
    }

    public override fun toJson(writer: JsonWriter, value_: RenewOrderParam?) {
        // Null objects are rejected; the nullSafe wrapper is needed to write them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("recharge_id")
        rechargeIdAdapter.toJson(writer, value_.rechargeId)
        writer.name("count")
        countAdapter.toJson(writer, value_.count)
        writer.name("invite_code")
        stringAdapter.toJson(writer, value_.inviteCode)
        writer.name("pay_method")
        stringAdapter.toJson(writer, value_.payMethod)
        writer.name("extra")
        extraAdapter.toJson(writer, value_.extra)
        writer.endObject()
    }
}
