/*
 * Converts RechargeInfo objects to and from JSON objects with Moshi. It maps 21 snake_case keys to
 * properties through typed delegate adapters that are built once in the constructor. Decoding
 * walks the object key by key and records each key it sees by clearing one bit of an int mask. It
 * then builds the result with the plain constructor when all 21 keys appeared, or otherwise with a
 * reflectively found defaults constructor that it caches. Encoding writes every property back
 * under the same keys and in the same order. A JSON null for a non-null property raises an error,
 * while six string properties accept it.
 */
package com.zy16163.cloudphone.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

internal class RechargeInfoJsonAdapter(moshi: Moshi) : JsonAdapter<RechargeInfo>() {
  /**
   * selectName returns a key's position in this list, so the order here must match branches 0 to
   * 20 in fromJson; any key not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "create_time", "days", "hours", "id", "name", "product_type", "original_price",
      "preferential_price", "preferential_prompt", "preferential_type", "rank",
      "recharge_type_id", "update_time", "valid", "minimum_purchase", "first_purchase_num",
      "first_purchase_price", "group_purchase_num", "group_purchase_discount",
      "exchange_code_days", "stock")

  /**
   * Shared by create_time and update_time.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "createTime")

  /**
   * Shared by every Int property: days, hours, rank, minimum_purchase, first_purchase_num,
   * group_purchase_num, exchange_code_days and stock.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "days")

  /**
   * Declared nullable, so the six String properties read through it may hold a JSON null without
   * error.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Declared non-null and used for product_type and preferential_type; each read through it is
   * still followed by an explicit null check.
   */
  private val productTypeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "productType")

  /**
   * Shared by original_price and preferential_price.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "originalPrice")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "valid")

  @Volatile
  private var constructorRef: Constructor<RechargeInfo>? = null

  /**
   * The capacity 34 is the exact length of "GeneratedJsonAdapter(RechargeInfo)": 21 + 12 + 1
   * characters.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RechargeInfo").append(')')
  }

  /**
   * Keys may arrive in any order and any of them may be absent; a repeated key overwrites the
   * earlier value.
   */
  override fun fromJson(reader: JsonReader): RechargeInfo {
    // These starting values are placeholders: for an absent key the placeholder is still passed to
    // the defaults constructor, but the key's mask bit is still set, so the property's own default
    // replaces it.
    var createTime: Long? = 0L
    var days: Int? = 0
    var hours: Int? = 0
    var id: String? = null
    var name: String? = null
    var productType: String? = null
    var originalPrice: Double? = 0.0
    var promptPrice: Double? = 0.0
    var promptText: String? = null
    var couponType: String? = null
    var rank: Int? = 0
    var rechargeTypeId: String? = null
    var updateTime: Long? = 0L
    var valid: Boolean? = false
    var minPurchaseCount: Int? = 0
    var firstPurchaseNum: Int? = 0
    var firstPurchasePrice: String? = null
    var groupPurchaseNum: Int? = 0
    var groupPurchaseDiscount: String? = null
    var exchangeCodeValidDays: Int? = 0
    var stock: Int? = 0
    // Bit n stays set until the key at index n of options is read; for example, reading "hours"
    // (index 2) clears the bit with value 4.
    var mask0: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          createTime = longAdapter.fromJson(reader)
          // A JSON null here throws and names both the property and the JSON key; the same check
          // follows every non-nullable read below.
          if (createTime == null) {
            throw unexpectedNull("createTime", "create_time", reader)
          }
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          days = intAdapter.fromJson(reader)
          if (days == null) {
            throw unexpectedNull("days", "days", reader)
          }
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          hours = intAdapter.fromJson(reader)
          if (hours == null) {
            throw unexpectedNull("hours", "hours", reader)
          }
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          // id, name, preferential_prompt, recharge_type_id, first_purchase_price and
          // group_purchase_discount skip the null check and only clear their bit.
          id = stringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          name = stringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        5 -> {
          productType = productTypeAdapter.fromJson(reader)
          if (productType == null) {
            throw unexpectedNull("productType", "product_type", reader)
          }
          mask0 = mask0 and (32.inv())
        }
        6 -> {
          originalPrice = doubleAdapter.fromJson(reader)
          if (originalPrice == null) {
            throw unexpectedNull("originalPrice", "original_price", reader)
          }
          mask0 = mask0 and (64.inv())
        }
        7 -> {
          promptPrice = doubleAdapter.fromJson(reader)
          if (promptPrice == null) {
            throw unexpectedNull("promptPrice", "preferential_price", reader)
          }
          mask0 = mask0 and (128.inv())
        }
        8 -> {
          promptText = stringAdapter.fromJson(reader)
          mask0 = mask0 and (256.inv())
        }
        9 -> {
          couponType = productTypeAdapter.fromJson(reader)
          if (couponType == null) {
            throw unexpectedNull("couponType", "preferential_type", reader)
          }
          mask0 = mask0 and (512.inv())
        }
        10 -> {
          rank = intAdapter.fromJson(reader)
          if (rank == null) {
            throw unexpectedNull("rank", "rank", reader)
          }
          mask0 = mask0 and (1024.inv())
        }
        11 -> {
          rechargeTypeId = stringAdapter.fromJson(reader)
          mask0 = mask0 and (2048.inv())
        }
        12 -> {
          updateTime = longAdapter.fromJson(reader)
          if (updateTime == null) {
            throw unexpectedNull("updateTime", "update_time", reader)
          }
          mask0 = mask0 and (4096.inv())
        }
        13 -> {
          valid = booleanAdapter.fromJson(reader)
          if (valid == null) {
            throw unexpectedNull("valid", "valid", reader)
          }
          mask0 = mask0 and (8192.inv())
        }
        14 -> {
          minPurchaseCount = intAdapter.fromJson(reader)
          if (minPurchaseCount == null) {
            throw unexpectedNull("minPurchaseCount", "minimum_purchase", reader)
          }
          mask0 = mask0 and (16384.inv())
        }
        15 -> {
          firstPurchaseNum = intAdapter.fromJson(reader)
          if (firstPurchaseNum == null) {
            throw unexpectedNull("firstPurchaseNum", "first_purchase_num", reader)
          }
          mask0 = mask0 and (32768.inv())
        }
        16 -> {
          firstPurchasePrice = stringAdapter.fromJson(reader)
          mask0 = mask0 and (65536.inv())
        }
        17 -> {
          groupPurchaseNum = intAdapter.fromJson(reader)
          if (groupPurchaseNum == null) {
            throw unexpectedNull("groupPurchaseNum", "group_purchase_num", reader)
          }
          mask0 = mask0 and (131072.inv())
        }
        18 -> {
          groupPurchaseDiscount = stringAdapter.fromJson(reader)
          mask0 = mask0 and (262144.inv())
        }
        19 -> {
          exchangeCodeValidDays = intAdapter.fromJson(reader)
          if (exchangeCodeValidDays == null) {
            throw unexpectedNull("exchangeCodeValidDays", "exchange_code_days", reader)
          }
          mask0 = mask0 and (524288.inv())
        }
        20 -> {
          stock = intAdapter.fromJson(reader)
          if (stock == null) {
            throw unexpectedNull("stock", "stock", reader)
          }
          mask0 = mask0 and (1048576.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Must come after the loop so the reader leaves this object before any constructor runs.
    reader.endObject()
    // 0xffe00000 has bits 21 to 31 set and bits 0 to 20 clear, so equality means all 21 keys were
    // read. If only "stock" is missing, mask0 is 0xfff00000 because bit 20 is still set, and the
    // reflective branch runs instead.
    if (mask0 == 0xffe00000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RechargeInfo(
          createTime!!,
          days!!,
          hours!!,
          id,
          name,
          productType!!,
          originalPrice!!,
          promptPrice!!,
          promptText,
          couponType!!,
          rank!!,
          rechargeTypeId,
          updateTime!!,
          valid!!,
          minPurchaseCount!!,
          firstPurchaseNum!!,
          firstPurchasePrice,
          groupPurchaseNum!!,
          groupPurchaseDiscount,
          exchangeCodeValidDays!!,
          stock!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RechargeInfo> = this.constructorRef ?:
          RechargeInfo::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
          String::class.java, String::class.java, Double::class.javaPrimitiveType,
          Double::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, String::class.java, Long::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, String::class.java, Double::class.javaObjectType,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The 21 decoded values are followed by false, null, null and null for four constructor
      // parameters that have no JSON key. Bits 21 to 24 of mask0 are always still set, so those
      // four take their declared defaults. The mask comes next, and then the null marker argument.
      return localConstructor.newInstance(
          createTime,
          days,
          hours,
          id,
          name,
          productType,
          originalPrice,
          promptPrice,
          promptText,
          couponType,
          rank,
          rechargeTypeId,
          updateTime,
          valid,
          minPurchaseCount,
          firstPurchaseNum,
          firstPurchasePrice,
          groupPurchaseNum,
          groupPurchaseDiscount,
          exchangeCodeValidDays,
          stock,
          false,
          null,
          null,
          null,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Writes the 21 keys in the same order as options. The four constructor parameters without keys
   * are not written, and fromJson gives them their defaults.
   */
  override fun toJson(writer: JsonWriter, value: RechargeInfo?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("create_time")
    longAdapter.toJson(writer, value.createTime)
    writer.name("days")
    intAdapter.toJson(writer, value.days)
    writer.name("hours")
    intAdapter.toJson(writer, value.hours)
    writer.name("id")
    // A null string goes to the nullable adapter, and whether the key appears with a null value
    // depends on the writer's serializeNulls setting.
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("product_type")
    productTypeAdapter.toJson(writer, value.productType)
    writer.name("original_price")
    doubleAdapter.toJson(writer, value.originalPrice)
    writer.name("preferential_price")
    doubleAdapter.toJson(writer, value.promptPrice)
    writer.name("preferential_prompt")
    stringAdapter.toJson(writer, value.promptText)
    writer.name("preferential_type")
    productTypeAdapter.toJson(writer, value.couponType)
    writer.name("rank")
    intAdapter.toJson(writer, value.rank)
    writer.name("recharge_type_id")
    stringAdapter.toJson(writer, value.rechargeTypeId)
    writer.name("update_time")
    longAdapter.toJson(writer, value.updateTime)
    writer.name("valid")
    booleanAdapter.toJson(writer, value.valid)
    writer.name("minimum_purchase")
    intAdapter.toJson(writer, value.minPurchaseCount)
    writer.name("first_purchase_num")
    intAdapter.toJson(writer, value.firstPurchaseNum)
    writer.name("first_purchase_price")
    stringAdapter.toJson(writer, value.firstPurchasePrice)
    writer.name("group_purchase_num")
    intAdapter.toJson(writer, value.groupPurchaseNum)
    writer.name("group_purchase_discount")
    stringAdapter.toJson(writer, value.groupPurchaseDiscount)
    writer.name("exchange_code_days")
    intAdapter.toJson(writer, value.exchangeCodeValidDays)
    writer.name("stock")
    intAdapter.toJson(writer, value.stock)
    writer.endObject()
  }
}
