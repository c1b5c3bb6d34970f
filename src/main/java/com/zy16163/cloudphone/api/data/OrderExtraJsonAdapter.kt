/*
 * Reads and writes OrderExtra as a JSON object with ten keys. fromJson matches each key by its
 * index in options and decodes it with one of four shared adapters. It throws when days or either
 * price is a JSON null, and it clears that key's bit in mask0. If all ten bits are cleared it
 * calls the primary constructor. If any bit is still set it calls a reflected constructor, looked
 * up once and cached in constructorRef, that takes mask0 and fills those parameters with defaults.
 * toJson writes all ten keys in a fixed order.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.io.IOException
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST")
class OrderExtraJsonAdapter(moshi: Moshi) : JsonAdapter<OrderExtra>() {
    /**
     * Each name's position is the index selectName returns and the branch number in fromJson;
     * these are JSON keys, not property names, so preferential_price feeds promptPrice.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("days", "device_ids", "id", "name",
        "original_price", "preferential_price", "preferential_prompt", "qrcode_id", "recharge_id", "regions")

    @Suppress("ERROR_SUPPRESSION")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType!!,
        emptySet<Annotation>(), "days")
    /**
     * Serves both device_ids and regions; the List<String> type is built with
     * Types.newParameterizedType because a plain class literal cannot carry the element type.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "deviceIdList")
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet<Annotation>(), "id")
    /**
     * Shared by original_price and preferential_price.
     */
    @Suppress("ERROR_SUPPRESSION")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.javaPrimitiveType!!,
        emptySet<Annotation>(), "originalPrice")

    @Volatile
    private var constructorRef: Constructor<OrderExtra>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "OrderExtra" + ")"
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): OrderExtra? {
        // Numeric locals start at their defaults but are nullable so each read can be
        // null-checked; strings and lists start null.
        var days: Int? = 0
        var deviceIdList: List<String>? = null
        var id: String? = null
        var name: String? = null
        var originalPrice: Double? = 0.0
        var preferentialPrice: Double? = 0.0
        var preferentialPrompt: String? = null
        var qrcodeId: String? = null
        var rechargeId: String? = null
        var regions: List<String>? = null
        // Bit values 1 through 512 match keys 0 through 9, and clearing all ten turns -1 into
        // -1024.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    days = this.intAdapter.fromJson(reader)
                    if (days == null) {
                        throw MoshiUtil.unexpectedNull("days", "days", reader)
                    }
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    // A JSON null is accepted here, and because the bit is cleared the list stays
                    // null instead of taking its default.
                    deviceIdList = this.listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    id = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    name = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    originalPrice = this.doubleAdapter.fromJson(reader)
                    if (originalPrice == null) {
                        throw MoshiUtil.unexpectedNull("originalPrice", "original_price", reader)
                    }
                    mask0 = mask0 and 16.inv()
                }

                5 -> {
                    preferentialPrice = this.doubleAdapter.fromJson(reader)
                    if (preferentialPrice == null) {
                        // The error names the property promptPrice, while the local is
                        // preferentialPrice and the key is preferential_price.
                        throw MoshiUtil.unexpectedNull("promptPrice", "preferential_price", reader)
                    }
                    mask0 = mask0 and 32.inv()
                }

                6 -> {
                    preferentialPrompt = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }

                7 -> {
                    qrcodeId = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }

                8 -> {
                    rechargeId = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }

                9 -> {
                    regions = this.listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }

                -1 -> {
                    // Keys not in options return -1 and are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every field was read, so the primary constructor can be used directly
        @Suppress("NAME_SHADOWING")
        if (mask0 == -1024) {
            // The !! calls cannot throw: these locals start non-null, and any null read has
            // already thrown.
            return OrderExtra(days!!, deviceIdList, id, name, originalPrice!!, preferentialPrice!!, preferentialPrompt,
                qrcodeId, rechargeId, regions)
        } else {
            // Missing fields fall back to their defaults through the synthetic constructor and the presence mask
            @Suppress("NAME_SHADOWING")
            var constructorRef = this.constructorRef
            if (constructorRef == null) {
                // The parameter types follow the property order in OrderExtra, then the Int mask
                // and the marker; any mismatch makes getDeclaredConstructor throw
                // NoSuchMethodException.
                constructorRef = OrderExtra::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    List::class.java, String::class.java, String::class.java,
                    Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, List::class.java,
                    Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructorRef
            }
            // JSON holding only days and name gives mask0 = -1 with bits 1 and 8 cleared, which is
            // -10, so the other eight parameters take their defaults.
            return constructorRef.newInstance(days, deviceIdList, id, name, originalPrice, preferentialPrice,
                preferentialPrompt, qrcodeId, rechargeId, regions, mask0, null)
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: OrderExtra?) {
        if (value == null) {
            // This adapter refuses null itself; writing null needs it wrapped with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("days")
            this.intAdapter.toJson(writer, value.days)
            writer.name("device_ids")
            this.listOfStringAdapter.toJson(writer, value.deviceIdList)
            writer.name("id")
            this.stringAdapter.toJson(writer, value.id)
            writer.name("name")
            this.stringAdapter.toJson(writer, value.name)
            writer.name("original_price")
            this.doubleAdapter.toJson(writer, value.originalPrice)
            writer.name("preferential_price")
            // Written under preferential_price, the key fromJson reads back into promptPrice, so a
            // round trip keeps the value.
            this.doubleAdapter.toJson(writer, value.promptPrice)
            writer.name("preferential_prompt")
            this.stringAdapter.toJson(writer, value.promptText)
            writer.name("qrcode_id")
            this.stringAdapter.toJson(writer, value.qrcodeId)
            writer.name("recharge_id")
            this.stringAdapter.toJson(writer, value.rechargeId)
            writer.name("regions")
            this.listOfStringAdapter.toJson(writer, value.regions)
            writer.endObject()
        }
    }
}
