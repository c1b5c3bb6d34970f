/*
 * Converts RenewOrderExtra to and from JSON. Reading walks the object once and maps each known key
 * through options to a typed child adapter. It skips unknown keys and lets a later duplicate key
 * overwrite an earlier one. Writing emits device_ids, trade_price and advertise in that order.
 * Since only advertise has a default, the read path either calls the constructor directly or goes
 * through the cached synthetic defaults constructor.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiErrors
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

// Code written by Moshi's code generator.
internal class RenewOrderExtraJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RenewOrderExtra>() {
  private val options: JsonReader.Options = JsonReader.Options.of("device_ids", "trade_price",
      "advertise")

  private val deviceIdsAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "deviceIds")

  private val totalPriceAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "totalPrice")

  private val advertiseAdapter: JsonAdapter<Map<String, Any>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "advertise")

  @Volatile
  private var constructorRef: Constructor<RenewOrderExtra>? = null

  override fun fromJson(reader: JsonReader): RenewOrderExtra {
    var deviceIds: List<String>? = null
    var totalPrice: Double? = null
    var advertise: Map<String, Any>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A present key holding JSON null throws here at once; a key that never appears is
          // caught after the loop by missingProperty.
          deviceIds = deviceIdsAdapter.fromJson(reader) ?: throw unexpectedNull("deviceIds", "device_ids",
              reader)
        }
        1 -> {
          totalPrice = totalPriceAdapter.fromJson(reader) ?: throw unexpectedNull("totalPrice", "trade_price",
              reader)
        }
        2 -> {
          advertise = advertiseAdapter.fromJson(reader) ?: throw unexpectedNull("advertise", "advertise", reader)
          // Example: -1 and ~4 gives -5, clearing the bit that would make the synthetic
          // constructor substitute getParams().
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
    // Any value other than -5 means advertise never appeared, so the mask is still -1 and the
    // default path below runs.
    if (mask0 == -5) {
      return RenewOrderExtra(
        deviceIds = deviceIds ?: throw missingProperty("deviceIds", "device_ids", reader),
        totalPrice = totalPrice ?: throw missingProperty("totalPrice", "trade_price", reader),
        advertise = advertise as Map<String, Any>
      )
    } else {
      val localConstructor: Constructor<RenewOrderExtra> = this.constructorRef ?:
          RenewOrderExtra::class.java.getDeclaredConstructor(List::class.java, Double::class.java,
          Map::class.java, Int::class.java, MoshiErrors.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // advertise is null here, which works because its mask bit is set and the default replaces
      // it; the last null fills the marker parameter.
      return localConstructor.newInstance(
          deviceIds ?: throw missingProperty("deviceIds", "device_ids", reader),
          totalPrice ?: throw missingProperty("totalPrice", "trade_price", reader),
          advertise,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RenewOrderExtra?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_ids")
    deviceIdsAdapter.toJson(writer, value_.deviceIds)
    writer.name("trade_price")
    totalPriceAdapter.toJson(writer, value_.totalPrice)
    writer.name("advertise")
    advertiseAdapter.toJson(writer, value_.advertise)
    writer.endObject()
  }

  /**
   * 37 is exactly the length of "GeneratedJsonAdapter(RenewOrderExtra)": 21 + 15 + 1.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("RenewOrderExtra").append(')') }
}
