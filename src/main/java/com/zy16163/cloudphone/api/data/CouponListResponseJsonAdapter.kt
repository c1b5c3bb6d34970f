/*
 * Reads and writes CouponListResponse as an object with keys first_purchase, group_purchase and
 * coupons, passing each nested coupon through the CouponDetail adapter from Moshi. fromJson
 * records which keys appeared in mask0. It builds the result with the plain constructor only when
 * all three did, and otherwise through a cached reflective constructor that fills in the class
 * defaults.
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

class CouponListResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CouponListResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("first_purchase", "group_purchase",
      "coupons")

  /**
   * Used for both single-coupon keys since they share a type; its result is stored without a null
   * check because both properties are nullable.
   */
  private val firstPurchaseCouponAdapter: JsonAdapter<CouponDetail?> =
      moshi.adapter(CouponDetail::class.java, emptySet(), "firstPurchaseCoupon")

  /**
   * A null list read for coupons is rejected with unexpectedNull, since normalCouponList is
   * non-null.
   */
  private val normalCouponListAdapter: JsonAdapter<List<CouponDetail>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CouponDetail::class.java),
      emptySet(), "normalCouponList")

  @Volatile
  private var constructorRef: Constructor<CouponListResponse>? = null

  override fun fromJson(reader: JsonReader): CouponListResponse {
    var firstPurchaseCoupon: CouponDetail? = null
    var groupPurchaseCoupon: CouponDetail? = null
    var normalCouponList: List<CouponDetail>? = null
    // Bits 0 to 2 track the three keys in options order, each cleared only after its value is
    // read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // firstPurchaseCoupon
          firstPurchaseCoupon = firstPurchaseCouponAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // groupPurchaseCoupon
          groupPurchaseCoupon = firstPurchaseCouponAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // normalCouponList
          normalCouponList = normalCouponListAdapter.fromJson(reader) ?:
              throw unexpectedNull("normalCouponList", "coupons", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 means all three bits were cleared; normalCouponList!! cannot fail then, because bit 2 is
    // cleared only after a non-null list is assigned.
    if (mask0 == -8) {
      return CouponListResponse(
          firstPurchaseCoupon = firstPurchaseCoupon,
          groupPurchaseCoupon = groupPurchaseCoupon,
          normalCouponList = normalCouponList!!
      )
    } else {
      // Example: with only coupons present, mask0 is -1 and 0xfffffffb = -5, so bits 0 and 1 stay
      // set and the constructor uses the null defaults for both single coupons.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: CouponListResponse::class.java.getDeclaredConstructor(
          CouponDetail::class.java,
          CouponDetail::class.java,
          List::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          firstPurchaseCoupon,
          groupPurchaseCoupon,
          normalCouponList,
          mask0,
          null
      )
    }
  }

  /**
   * Writes the keys in options order, reusing the shared single-coupon adapter for both coupon
   * fields.
   */
  override fun toJson(writer: JsonWriter, value_: CouponListResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("first_purchase")
    firstPurchaseCouponAdapter.toJson(writer, value_.firstPurchaseCoupon)
    writer.name("group_purchase")
    firstPurchaseCouponAdapter.toJson(writer, value_.groupPurchaseCoupon)
    writer.name("coupons")
    normalCouponListAdapter.toJson(writer, value_.normalCouponList)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(").append("CouponListResponse").append(')')
  }
}
