/*
 * Reads and writes TransferDetailInfo for Moshi. While reading, fromJson clears one bit in mask0
 * for each known key it sees. If all five keys were seen, it calls the primary constructor
 * directly. Otherwise it calls Kotlin's synthetic defaults constructor through reflection and
 * passes the mask, so each parameter that was not read takes its declared default. The reflective
 * constructor is looked up once and kept in constructorRef. toJson writes all five keys in a fixed
 * order.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

public class TransferDetailInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TransferDetailInfo>() {
  /**
   * The index of each name is both its branch number in fromJson and its bit position in mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mobile_type", "name",
      "mobile_type_code", "remain_time", "device_id")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "mobileType")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "remainTimeInSecond")

  @Volatile
  private var constructorRef: Constructor<TransferDetailInfo>? = null

  public override fun fromJson(reader: JsonReader): TransferDetailInfo {
    var mobileType: String? = null
    var name: String? = null
    var mobileTypeCode: String? = null
    // This starts at 0L rather than null so that a real long can be passed to the primitive
    // parameter when the key is missing; the defaults constructor then ignores it because the bit
    // is still set.
    var remainTimeInSecond: Long? = 0L
    var deviceId: String? = null
    // All bits start set (-1). Bit i stays set until parameter i has been read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          mobileType = this.stringAdapter.fromJson(reader)
          // Clears bit 0. For example, after mobile_type and remain_time have been read, mask0 is
          // 0xFFFFFFF6.
          mask0 = mask0 and 0xFFFFFFFE.toInt()
        }
        1 -> {
          name = this.stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFD.toInt()
        }
        2 -> {
          mobileTypeCode = this.stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFFB.toInt()
        }
        3 -> {
          // Unlike the string fields, a JSON null here throws, because remainTimeInSecond is a
          // non-null Long.
          remainTimeInSecond = this.longAdapter.fromJson(reader) ?: throw
              MoshiUtil.unexpectedNull("remainTimeInSecond", "remain_time", reader)
          mask0 = mask0 and 0xFFFFFFF7.toInt()
        }
        4 -> {
          deviceId = this.stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xFFFFFFEF.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFE0 is -1 with its lower five bits cleared, which means all five keys were present.
    if (mask0 == 0xFFFFFFE0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TransferDetailInfo(
        mobileType,
        name,
        mobileTypeCode,
        remainTimeInSecond!!,
        deviceId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TransferDetailInfo> = this.constructorRef ?:
          TransferDetailInfo::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Long::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The arguments are the five values, then the mask, then null in the
      // DEFAULT_CONSTRUCTOR_MARKER slot, in the order used for the getDeclaredConstructor lookup.
      return localConstructor.newInstance(
        mobileType,
        name,
        mobileTypeCode,
        remainTimeInSecond,
        deviceId,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TransferDetailInfo?) {
    // Null is rejected here; wrap the adapter with nullSafe() to write nullable values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mobile_type")
    this.stringAdapter.toJson(writer, value_.mobileType)
    writer.name("name")
    this.stringAdapter.toJson(writer, value_.name)
    writer.name("mobile_type_code")
    this.stringAdapter.toJson(writer, value_.mobileTypeCode)
    writer.name("remain_time")
    this.longAdapter.toJson(writer, value_.remainTimeInSecond)
    writer.name("device_id")
    this.stringAdapter.toJson(writer, value_.deviceId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("TransferDetailInfo").append(')')
  }
}
