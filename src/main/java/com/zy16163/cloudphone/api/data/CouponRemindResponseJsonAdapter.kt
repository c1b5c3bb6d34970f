/*
 * Reads and writes CouponRemindResponse as an object with new_coupons and expiring_coupons, both
 * parsed by one shared list-of-CouponDetail adapter. fromJson tracks seen keys in mask0 and uses
 * the plain constructor only when both appeared. Otherwise it reflectively calls the
 * default-argument constructor, cached in constructorRef, so an absent list becomes the class's
 * empty default.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class CouponRemindResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CouponRemindResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("new_coupons",
      "expiring_coupons")

  private val listAdapter: JsonAdapter<List<CouponDetail>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CouponDetail::class.java),
      emptySet(), "newCouponsList")

  @Volatile
  private var constructorRef: Constructor<CouponRemindResponse>? = null

  override fun fromJson(reader: JsonReader): CouponRemindResponse {
    var newCouponsList: List<CouponDetail>? = null
    var expiringCouponsList: List<CouponDetail>? = null
    // Bit 0 is new_coupons and bit 1 is expiring_coupons; each is cleared only after a non-null
    // list is read, since a JSON null for either throws.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // newCouponsList
          newCouponsList = listAdapter.fromJson(reader) ?:
              throw unexpectedNull("newCouponsList", "new_coupons", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // expiringCouponsList
          expiringCouponsList = listAdapter.fromJson(reader) ?:
              throw unexpectedNull("expiringCouponsList", "expiring_coupons", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4 means both bits were cleared, so both !! operands hold lists read in the loop.
    if (mask0 == -4) {
      return CouponRemindResponse(
          newCouponsList = newCouponsList!!,
          expiringCouponsList = expiringCouponsList!!
      )
    } else {
      // Example: with only expiring_coupons present, mask0 is -1 and 0xfffffffd = -3; bit 0 stays
      // set and the constructor substitutes emptyList() for newCouponsList.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: CouponRemindResponse::class.java.getDeclaredConstructor(
          List::class.java,
          List::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          newCouponsList,
          expiringCouponsList,
          mask0,
          null
      )
    }
  }

  /**
   * Writes both lists under their JSON keys in options order.
   */
  override fun toJson(writer: JsonWriter, value_: CouponRemindResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("new_coupons")
    listAdapter.toJson(writer, value_.newCouponsList)
    writer.name("expiring_coupons")
    listAdapter.toJson(writer, value_.expiringCouponsList)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(").append("CouponRemindResponse").append(')')
  }
}
