/*
 * Reads and writes RechargeTypeInfo as a JSON object through Moshi. fromJson walks the keys and
 * decodes each recognised one through a shared delegate adapter. It clears the bit for that key's
 * option index in an int mask and skips unknown keys. With all ten bits cleared it calls the
 * primary constructor; otherwise it looks up the Kotlin defaulting constructor once, caches it and
 * passes the mask so absent fields get their declared defaults. toJson emits the ten keys in
 * option order.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class RechargeTypeInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RechargeTypeInfo>() {
  /**
   * Indices 0 to 9 in this list are both the branch numbers in fromJson and the mask bit
   * positions, so key order, branches and mask constants must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("create_time", "desc", "id",
      "mobile_type", "name", "pay_type", "rank", "update_time", "valid", "pay_recharge_type_id")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "createTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "desc")

  private val rankAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rank")

  private val validAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "valid")

  /**
   * Set on the first fromJson call that finds a key missing, then reused by every later such call.
   */
  @Volatile
  private var constructorRef: Constructor<RechargeTypeInfo>? = null

  override fun fromJson(reader: JsonReader): RechargeTypeInfo {
    var createTime = 0L
    var desc: String? = null
    var id: String? = null
    var mobileType: String? = null
    var name: String? = null
    var payType: String? = null
    var rank = 0
    var updateTime = 0L
    var valid = false
    var payRechargeTypeId: String? = null
    // All bits start set; a key at option index n clears bit n, e.g. pay_type (index 5) ANDs with
    // 0xffffffdf.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Skipping both name and value keeps the reader positioned for the next hasNext check.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // Null for create_time, rank, update_time or valid throws, because those constructor
          // parameters are non-null primitives; the six string fields accept the delegate's result
          // unchecked.
          createTime = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("createTime",
              "create_time", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          desc = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          id = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          mobileType = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          name = stringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          payType = stringAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          rank = rankAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("rank", "rank", reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          updateTime = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("updateTime",
              "update_time", reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          valid = validAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("valid", "valid",
              reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          payRechargeTypeId = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }
      }
    }
    reader.endObject()
    // Bits still set in mask mark fields missing from the JSON; those need the defaulting constructor.
    if (mask == 0xfffffc00.toInt()) {
      // Example: JSON with all ten keys leaves 0xfffffc00 (bits 0 to 9 cleared), so no defaults
      // are needed and no reflection happens.
      return RechargeTypeInfo(
          createTime,
          desc,
          id,
          mobileType,
          name,
          payType,
          rank,
          updateTime,
          valid,
          payRechargeTypeId
      )
    } else {
      // The parameter list mirrors the ten properties plus the int mask and the marker type; a
      // missing pay_recharge_type_id leaves bit 9 set, so the constructor substitutes its null
      // default.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RechargeTypeInfo> = this.constructorRef ?:
          RechargeTypeInfo::class.java.getDeclaredConstructor(Long::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.java, Long::class.java, Boolean::class.java, String::class.java,
          Int::class.java, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          createTime,
          desc,
          id,
          mobileType,
          name,
          payType,
          rank,
          updateTime,
          valid,
          payRechargeTypeId,
          mask,
          null
      )
    }
  }

  /**
   * A null value throws, so nullable use needs nullSafe(); otherwise all ten properties are
   * written under their JSON names in option order.
   */
  override fun toJson(writer: JsonWriter, value: RechargeTypeInfo?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("create_time")
    longAdapter.toJson(writer, value.createTime)
    writer.name("desc")
    stringAdapter.toJson(writer, value.desc)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("mobile_type")
    stringAdapter.toJson(writer, value.mobileType)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("pay_type")
    stringAdapter.toJson(writer, value.payType)
    writer.name("rank")
    rankAdapter.toJson(writer, value.rank)
    writer.name("update_time")
    longAdapter.toJson(writer, value.updateTime)
    writer.name("valid")
    validAdapter.toJson(writer, value.valid)
    writer.name("pay_recharge_type_id")
    stringAdapter.toJson(writer, value.payRechargeTypeId)
    writer.endObject()
  }

  /**
   * The builder is presized for the fixed adapter description.
   */
  override fun toString(): String {
    return buildString(38) {
        append("GeneratedJsonAdapter(").append("RechargeTypeInfo").append(')')
    }
  }
}
