/*
 * Converts ComputePriceResponse to and from JSON with Moshi. fromJson maps each key to an index
 * through options, stores the value and clears that index's bit in mask1. It then calls the
 * primary constructor when all eight keys appeared. Otherwise it calls Kotlin's default-arguments
 * constructor, found by reflection once and cached, so missing properties get their declared
 * defaults. toJson writes the eight keys in a fixed order.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class ComputePriceResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ComputePriceResponse>() {
    /**
     * The order of these names sets the indices 0 to 7 in fromJson and the bit each key clears, so
     * the three must stay in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "price", "origin_price", "unit_price", "preferential_type",
        "has_preferential", "prompt", "hint", "reduce_price"
    )
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "promptPrice")
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "couponType")
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasCoupon")

    /**
     * Volatile so that a constructor found on one thread is seen by others. Two threads racing
     * only look it up twice.
     */
    @Volatile
    private var constructorRef: Constructor<ComputePriceResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ComputePriceResponse)"

    override fun fromJson(reader: JsonReader): ComputePriceResponse {
        // The 0.0 starts are placeholders: for a missing key the defaults constructor ignores the
        // passed value because its mask bit is still set.
        var maskPrice: Double? = 0.0
        var maskOrigin: Double? = 0.0
        var maskUnit: Double? = 0.0
        var maskReduce: Double? = 0.0

        var couponType: String? = null
        var hasCoupon: Boolean? = null
        var promptText: String? = null
        var hint: String? = null
        // -1 has every bit set, and a set bit means "use the default". Example: a body with only
        // price and hint clears bits 0 and 6, leaving 0xFFFFFFBE.
        var mask1 = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped with their values, so extra server fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null for a numeric field throws a JsonDataException naming
                    // both the property and the key instead of falling back to 0.0.
                    maskPrice = doubleAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("promptPrice", "price", reader)
                    mask1 = mask1 and 1.inv()
                }

                1 -> {
                    maskOrigin = doubleAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("originPrice", "origin_price", reader)
                    mask1 = mask1 and 2.inv()
                }

                2 -> {
                    maskUnit = doubleAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("unitPrice", "unit_price", reader)
                    mask1 = mask1 and 4.inv()
                }

                3 -> {
                    // Nullable fields accept an explicit null and still clear their bit, keeping
                    // the null as read.
                    couponType = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 8.inv()
                }

                4 -> {
                    hasCoupon = booleanAdapter.fromJson(reader)
                    mask1 = mask1 and 16.inv()
                }

                5 -> {
                    promptText = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 32.inv()
                }

                6 -> {
                    hint = stringAdapter.fromJson(reader)
                    mask1 = mask1 and 64.inv()
                }

                7 -> {
                    maskReduce = doubleAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("reducedValue", "reduce_price", reader)
                    mask1 = mask1 and 128.inv()
                }
            }
        }
        reader.endObject()

        // Every property was read, so no default values are needed.
        if (mask1 == 0xFFFFFF00.toInt()) {
            return ComputePriceResponse(
                maskPrice!!,
                maskOrigin!!,
                maskUnit!!,
                couponType,
                hasCoupon,
                promptText,
                hint,
                maskReduce!!
            )
        }

        // The parameter types must match the defaults constructor exactly: the eight properties,
        // then the Int mask and the marker. Otherwise the lookup throws NoSuchMethodException.
        val ctor = constructorRef ?: ComputePriceResponse::class.java.getDeclaredConstructor(
            Double::class.javaPrimitiveType,
            Double::class.javaPrimitiveType,
            Double::class.javaPrimitiveType,
            String::class.java,
            Boolean::class.javaObjectType,
            String::class.java,
            String::class.java,
            Double::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // The mask tells the constructor which arguments to replace with defaults. The marker is
        // passed as null.
        return ctor.newInstance(
            maskPrice,
            maskOrigin,
            maskUnit,
            couponType,
            hasCoupon,
            promptText,
            hint,
            maskReduce,
            mask1,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: ComputePriceResponse?) {
        // Null is rejected here; callers that need null support wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every key is written. Whether null strings and booleans appear in the output depends on
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("price")
        doubleAdapter.toJson(writer, value.promptPrice)

        writer.name("origin_price")
        doubleAdapter.toJson(writer, value.originPrice)

        writer.name("unit_price")
        doubleAdapter.toJson(writer, value.unitPrice)

        writer.name("preferential_type")
        stringAdapter.toJson(writer, value.couponType)

        writer.name("has_preferential")
        booleanAdapter.toJson(writer, value.hasCoupon)

        writer.name("prompt")
        stringAdapter.toJson(writer, value.promptText)

        writer.name("hint")
        stringAdapter.toJson(writer, value.hint)

        writer.name("reduce_price")
        doubleAdapter.toJson(writer, value.reducedValue)
        writer.endObject()
    }
}
