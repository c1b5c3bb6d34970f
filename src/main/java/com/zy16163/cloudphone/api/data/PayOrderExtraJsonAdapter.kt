/*
 * Converts PayOrderExtra to and from a JSON object keyed preferential_type, regions, device_ids,
 * trade_price and advertise. fromJson accepts the keys in any order through the options table and
 * records in a bit mask which defaultable properties arrived. It then calls either the primary
 * constructor or a synthetic defaults constructor that is looked up once and cached. toJson writes
 * all five keys back in a fixed order through the same per-property adapters.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class PayOrderExtraJsonAdapter(moshi: Moshi) : JsonAdapter<PayOrderExtra>() {
    /**
     * selectName returns a key's position in this list, so this order must match the numbered
     * branches in fromJson and the bit each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("preferential_type",
        "regions",
        "device_ids",
        "trade_price",
        "advertise")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "couponType")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "regions")

    private val deviceIdsAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "deviceIds")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "totalPrice")

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "advertise")

    /**
     * Holds the synthetic constructor once it is found; concurrent first reads may each look it
     * up, and the volatile write makes the stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<PayOrderExtra>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("PayOrderExtra").append(')')
    }

    override fun fromJson(reader: JsonReader): PayOrderExtra {
        var totalPrice: Double? = null
        var couponType: String? = null
        var regions: List<String>? = null
        var deviceIds: List<String>? = null
        var advertise: Map<String, Any>? = null
        reader.beginObject()
        // Every bit starts set, and a branch clears its bit only when a defaultable property is
        // present; totalPrice (bit 3) has no default, so its bit is never cleared.
        var mask = 0xffffffff.toInt()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still clears bit 0, so null is kept instead of the
                    // default.
                    couponType = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    regions = listOfStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }

                2 -> {
                    deviceIds = deviceIdsAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }

                3 -> totalPrice = doubleAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("totalPrice",
                    "trade_price", reader)

                4 -> {
                    advertise = mapOfStringAnyAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("advertise",
                        "advertise", reader)
                    mask = mask and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe8 has bits 0, 1, 2 and 4 clear and bit 3 set, so this fast path runs only when
        // all four defaultable keys were present; advertise is then non-null, because its branch
        // throws on null.
        if (mask == 0xffffffe8.toInt()) {
            return PayOrderExtra(
                couponType = couponType,
                regions = regions,
                deviceIds = deviceIds,
                totalPrice = totalPrice ?: throw MoshiUtil.missingProperty("totalPrice", "trade_price", reader),
                advertise = advertise as Map<String, Any>
            )
        } else {
            // Example: input with only trade_price and regions leaves mask 0xfffffffd, so this
            // branch runs, and bits 0, 2 and 4 make the constructor use the defaults for
            // couponType, deviceIds and advertise; the trailing null fills the marker parameter.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: PayOrderExtra::class.java.getDeclaredConstructor(String::class.java, List::class.java, List::class.java, Double::class.javaPrimitiveType, Map::class.java, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).let {
                    constructorRef = it
                    it
                }
            
            // The synthetic constructor applies the defaults for the parameters flagged in mask
            val instance = localConstructor.newInstance(
                couponType,
                regions,
                deviceIds,
                totalPrice ?: throw MoshiUtil.missingProperty("totalPrice", "trade_price", reader),
                advertise,
                mask,
                null
            )
            
            return instance
        }
    }

    override fun toJson(writer: JsonWriter, value: PayOrderExtra?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("preferential_type")
        nullableStringAdapter.toJson(writer, value.couponType)
        writer.name("regions")
        listOfStringAdapter.toJson(writer, value.regions)
        writer.name("device_ids")
        deviceIdsAdapter.toJson(writer, value.deviceIds)
        writer.name("trade_price")
        doubleAdapter.toJson(writer, value.totalPrice)
        writer.name("advertise")
        mapOfStringAnyAdapter.toJson(writer, value.advertise)
        writer.endObject()
    }
}
