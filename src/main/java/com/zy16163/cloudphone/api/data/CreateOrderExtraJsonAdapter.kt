/*
 * Turns JSON into CreateOrderExtra and back. fromJson matches keys by index against options,
 * stores each value in a nullable local, then builds the object; toJson always writes all three
 * keys in a fixed order. Because advertise has a Kotlin default, a bitmask records whether it was
 * read. That mask chooses between the plain constructor and Kotlin's synthetic default-arguments
 * constructor, which is looked up by reflection once and then cached.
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
internal class CreateOrderExtraJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CreateOrderExtra>() {
  /**
   * The index of each name here is the branch number in fromJson, so reordering this list means
   * renumbering the when.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("regions", "trade_price",
      "advertise")

  private val regionsAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "regions")

  private val totalPriceAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "totalPrice")

  private val advertiseAdapter: JsonAdapter<Map<String, Any>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "advertise")

  /**
   * Volatile so a constructor found by one thread is seen by the others; a race only means the
   * lookup runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<CreateOrderExtra>? = null

  override fun fromJson(reader: JsonReader): CreateOrderExtra {
    var regions: List<String>? = null
    var totalPrice: Double? = null
    var advertise: Map<String, Any>? = null
    // All bits start set; bit 2 (value 4) stands for advertise, and a set bit tells the synthetic
    // constructor to use the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          regions = regionsAdapter.fromJson(reader) ?: throw unexpectedNull("regions", "regions", reader)
        }
        1 -> {
          totalPrice = totalPriceAdapter.fromJson(reader) ?: throw unexpectedNull("totalPrice", "trade_price",
              reader)
        }
        2 -> {
          advertise = advertiseAdapter.fromJson(reader) ?: throw unexpectedNull("advertise", "advertise", reader)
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
    // -1 with bit 2 cleared is -5, so this holds only when advertise was present; the plain
    // constructor then takes every value directly.
    if (mask0 == -5) {
      return CreateOrderExtra(
        regions = regions ?: throw missingProperty("regions", "regions", reader),
        totalPrice = totalPrice ?: throw missingProperty("totalPrice", "trade_price", reader),
        advertise = advertise as Map<String, Any>
      )
    } else {
      // The signature is the three properties, the mask Int and the marker type; the trailing null
      // passed below fills the marker slot.
      val localConstructor: Constructor<CreateOrderExtra> = this.constructorRef ?:
          CreateOrderExtra::class.java.getDeclaredConstructor(List::class.java, Double::class.java,
          Map::class.java, Int::class.java, MoshiErrors.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
          regions ?: throw missingProperty("regions", "regions", reader),
          totalPrice ?: throw missingProperty("totalPrice", "trade_price", reader),
          advertise,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CreateOrderExtra?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("regions")
    regionsAdapter.toJson(writer, value_.regions)
    writer.name("trade_price")
    totalPriceAdapter.toJson(writer, value_.totalPrice)
    writer.name("advertise")
    advertiseAdapter.toJson(writer, value_.advertise)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CreateOrderExtra").append(')') }
}
