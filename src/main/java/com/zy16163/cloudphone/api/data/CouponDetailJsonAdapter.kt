/*
 * Converts CouponDetail to and from JSON with Moshi, mapping the snake_case keys in options onto
 * its eight properties. fromJson reads the object once, keeping each known key's value in a local
 * and clearing that key's bit in mask0. It then uses the plain constructor if every key appeared,
 * and otherwise the reflective default-argument constructor cached in constructorRef. toJson
 * writes the same keys back through the same delegate adapters.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class CouponDetailJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CouponDetail>() {
  /**
   * selectName returns a key's index in this list, so this order must match the when branches and
   * the bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("price",
      "reduce_price", "name", "hint", "expire_time", "enable", "preferential_type",
      "value")

  /**
   * Looked up for the primitive double and shared by both price keys; a null for either ends in an
   * exception rather than a stored value.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "couponValue")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * Requested as the boxed Long, so expire_time may be JSON null and is then stored as null.
   */
  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "expireTimeSecond")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "enable")

  /**
   * Filled on first use; two threads racing here both look up and store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<CouponDetail>? = null

  override fun fromJson(reader: JsonReader): CouponDetail {
    var couponValue: Double = 0.0
    // Bit i stays set while key i of options is unseen, so after the loop the low eight bits
    // record exactly which keys were absent.
    var mask0 = -1
    var reducedValue: Double = 0.0
    var name: String? = null
    var hint: String? = null
    var expireTimeSecond: Long? = null
    var enable: Boolean = false
    var couponType: String? = null
    var couponDesc: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // couponValue
          couponValue = doubleAdapter.fromJson(reader) ?:
              throw unexpectedNull("couponValue", "price", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // reducedValue
          reducedValue = doubleAdapter.fromJson(reader) ?:
              throw unexpectedNull("reducedValue", "reduce_price", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // name
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // hint
          hint = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // expireTimeSecond
          expireTimeSecond = longAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // enable
          enable = booleanAdapter.fromJson(reader) ?:
              throw unexpectedNull("enable", "enable", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          // couponType
          couponType = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          // couponDesc
          couponDesc = stringAdapter.fromJson(reader)
          // -129 is 0xffffff7f, clearing bit 7 for the value key.
          mask0 = mask0 and -129
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -256 means all eight low bits were cleared; for example, a missing hint leaves bit 3 set,
    // giving -248 and taking the else branch.
    if (mask0 == -256) {
      return CouponDetail(
          couponValue = couponValue,
          reducedValue = reducedValue,
          name = name,
          hint = hint,
          expireTimeSecond = expireTimeSecond,
          enable = enable,
          couponType = couponType,
          couponDesc = couponDesc
      )
    } else {
      // Kotlin's synthetic default-argument constructor takes the eight values plus the mask and a
      // marker, and for each set bit ignores the placeholder local (0.0, null or false) in favour
      // of CouponDetail's declared default.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: CouponDetail::class.java.getDeclaredConstructor(
          Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          Long::class.javaObjectType,
          Boolean::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          couponValue,
          reducedValue,
          name,
          hint,
          expireTimeSecond,
          enable,
          couponType,
          couponDesc,
          mask0,
          null
      )
    }
  }

  /**
   * Keys are written in options order, each through the delegate adapter that reads it in
   * fromJson.
   */
  override fun toJson(writer: JsonWriter, value_: CouponDetail?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("price")
    doubleAdapter.toJson(writer, value_.couponValue)
    writer.name("reduce_price")
    doubleAdapter.toJson(writer, value_.reducedValue)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("hint")
    stringAdapter.toJson(writer, value_.hint)
    writer.name("expire_time")
    longAdapter.toJson(writer, value_.expireTimeSecond)
    writer.name("enable")
    booleanAdapter.toJson(writer, value_.enable)
    writer.name("preferential_type")
    stringAdapter.toJson(writer, value_.couponType)
    writer.name("value")
    stringAdapter.toJson(writer, value_.couponDesc)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("CouponDetail").append(')')
  }
}
