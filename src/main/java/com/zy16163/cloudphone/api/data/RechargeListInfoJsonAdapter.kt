/*
 * Converts between JSON objects and RechargeListInfo values with Moshi. fromJson matches each key
 * against a fixed option list and reads its value through one of the shared delegate adapters. It
 * also clears that key's bit in an int mask. Once the object ends, a mask with all eleven low bits
 * cleared goes straight to the primary constructor; any other mask goes through a reflected
 * defaulting constructor that fills in the absent fields. toJson writes the eleven keys in a fixed
 * order through the same delegates, and the lazily cached constructor is the adapter's only
 * mutable state.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class RechargeListInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RechargeListInfo>() {
  /**
   * Key order here fixes the indices selectName returns, which the when branches in fromJson and
   * the mask bit positions depend on; reordering this list without the branches would put values
   * into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("create_time", "desc", "id",
      "name", "mobile_type", "recharges", "rank", "update_time", "image", "valid",
      "pay_recharge_type_id")

  /**
   * One Long delegate is shared by create_time and update_time, and the String delegate below
   * serves all five string fields.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "createTime")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "desc")

  /**
   * Built from a parameterized List<RechargeInfo> type so each element is read and written through
   * the RechargeInfo adapter that Moshi supplies.
   */
  private val rechargeListAdapter: JsonAdapter<List<RechargeInfo>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RechargeInfo::class.java),
      emptySet(), "rechargeList")

  private val rankAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rank")

  private val validAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "valid")

  @Volatile
  private var constructorRef: Constructor<RechargeListInfo>? = null

  override fun fromJson(reader: JsonReader): RechargeListInfo {
    var createTime = 0L
    var desc: String? = null
    var id: String? = null
    var name: String? = null
    var mobileType: String? = null
    var rechargeList: List<RechargeInfo>? = null
    var rank = 0
    var updateTime = 0L
    var image: String? = null
    var valid = false
    var payRechargeTypeId: String? = null
    // Starts with all 32 bits set; each branch clears bit n for option index n, e.g. reading
    // "rank" (index 6) ANDs with 0xffffffbf to clear bit 6.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are consumed, name and value both, so the loop stays aligned on the next
          // key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // Long, Int and Boolean fields throw on an explicit JSON null, with an error naming both
          // property and key, because their constructor parameters are non-null primitives; string
          // and list fields keep whatever the delegate returns.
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
          name = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          mobileType = stringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          rechargeList = rechargeListAdapter.fromJson(reader)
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
          image = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          valid = validAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("valid", "valid",
              reader)
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          payRechargeTypeId = stringAdapter.fromJson(reader)
          mask = mask and 0xfffffbff.toInt()
        }
      }
    }
    reader.endObject()
    // Bits still set in mask mark fields missing from the JSON; those need the defaulting constructor.
    if (mask == 0xfffff800.toInt()) {
      // Example: if every key appears, bits 0 to 10 are all cleared, leaving 0xfffff800, and this
      // plain constructor runs with no reflection.
      return RechargeListInfo(
          createTime,
          desc,
          id,
          name,
          mobileType,
          rechargeList,
          rank,
          updateTime,
          image,
          valid,
          payRechargeTypeId
      )
    } else {
      // Kotlin's synthetic defaults constructor takes the eleven values, then the mask and a
      // marker; a set bit makes it ignore the passed placeholder and use the declared default,
      // e.g. a missing "valid" leaves bit 9 set. The trailing null fills the marker slot.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RechargeListInfo> = this.constructorRef ?:
          RechargeListInfo::class.java.getDeclaredConstructor(Long::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, List::class.java, Int::class.java,
          Long::class.java, String::class.java, Boolean::class.java, String::class.java,
          Int::class.java, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          createTime,
          desc,
          id,
          name,
          mobileType,
          rechargeList,
          rank,
          updateTime,
          image,
          valid,
          payRechargeTypeId,
          mask,
          null
      )
    }
  }

  /**
   * A null value throws rather than writing JSON null; otherwise the eleven keys go out in option
   * order, and the "image" key takes its value from the resourceImageUrl property.
   */
  override fun toJson(writer: JsonWriter, value: RechargeListInfo?) {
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
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("mobile_type")
    stringAdapter.toJson(writer, value.mobileType)
    writer.name("recharges")
    rechargeListAdapter.toJson(writer, value.rechargeList)
    writer.name("rank")
    rankAdapter.toJson(writer, value.rank)
    writer.name("update_time")
    longAdapter.toJson(writer, value.updateTime)
    writer.name("image")
    stringAdapter.toJson(writer, value.resourceImageUrl)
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
        append("GeneratedJsonAdapter(").append("RechargeListInfo").append(')')
    }
  }
}
