/*
 * Converts UserInfoResponse to and from a JSON object with eight keys. Every constructor parameter
 * has a default, so fromJson tracks which keys appeared in an Int bit mask, one bit per parameter
 * in declaration order. If all eight keys were read, it calls the plain constructor. Otherwise it
 * calls, through reflection, Kotlin's default-argument constructor, which takes the mask and fills
 * each absent parameter with its declared default. That Constructor is looked up once and cached
 * in a volatile field that later calls share.
 */
package com.zy16163.cloudphone.api.account.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class UserInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UserInfoResponse>() {
  /**
   * A name's position here is both its selectName index and the mask bit it clears: debug is bit 0
   * and exclusive_customer_service is bit 7.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("debug", "user_id", "nickname",
      "phone", "register_time", "user_type", "amount", "exclusive_customer_service")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isDebug")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "registerTime")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "amount")

  @Volatile
  private var constructorRef: Constructor<UserInfoResponse>? = null

  override fun fromJson(reader: JsonReader): UserInfoResponse {
    var isDebug: Boolean = false
    var userId: String? = null
    var nickname: String? = null
    var phone: String? = null
    var registerTime: Long = 0L
    var userType: String? = null
    var amount: Double = 0.0
    var isExclusiveUser: Boolean = false

    // -1 has all 32 bits set, and each key read clears its own bit, so any bit still set marks a
    // parameter that should take its default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          isDebug = booleanAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("isDebug", "debug",
              reader)
          // -0x2 equals ~1 and clears bit 0; the later cases clear bits 1 to 7 with -0x3, -0x5,
          // -0x9, -0x11, ~0x20, -0x41 and ~0x80.
          mask = mask and -0x2
        }
        1 -> {
          // A JSON null is accepted for nullable strings and still clears the bit, so it overrides
          // the parameter default.
          userId = stringAdapter.fromJson(reader)
          mask = mask and -0x3
        }
        2 -> {
          nickname = stringAdapter.fromJson(reader)
          mask = mask and -0x5
        }
        3 -> {
          phone = stringAdapter.fromJson(reader)
          mask = mask and -0x9
        }
        4 -> {
          registerTime = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("registerTime",
              "register_time", reader)
          mask = mask and -0x11
        }

        5 -> {
          userType = stringAdapter.fromJson(reader)
          mask = mask and 0x20.inv()
        }
        6 -> {
          amount = doubleAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("amount",
              "amount", reader)
          mask = mask and -0x41
        }
        7 -> {
          isExclusiveUser = booleanAdapter.fromJson(reader) ?: throw
              MoshiUtil.unexpectedNull("isExclusiveUser", "exclusive_customer_service", reader)
          mask = mask and 0x80.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff00 is -1 with the low eight bits cleared, meaning every key was present. Example: if
    // only amount is missing, bit 6 stays set, the mask is 0xffffff40, the reflective path runs,
    // and amount becomes 0.0.
    if (mask == 0xffffff00.toInt()) {
      return UserInfoResponse(
          isDebug = isDebug,
          userId = userId,
          nickname = nickname,
          phone = phone,
          registerTime = registerTime,
          userType = userType,
          amount = amount,
          isExclusiveUser = isExclusiveUser
      )
    } else {
      // The parameter types are the eight properties in order, then the Int mask and the marker
      // class. If they do not match the class's constructor, the lookup throws.
      val localConstructor = this.constructorRef ?: UserInfoResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, Long::class.javaPrimitiveType, String::class.java, Double::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // For absent keys the locals pass only placeholder values, and the constructor ignores them
      // wherever the mask bit is set. The trailing null fills the marker slot.
      return localConstructor.newInstance(isDebug,
          userId,
          nickname,
          phone,
          registerTime,
          userType,
          amount,
          isExclusiveUser,
          mask,
          null
          )
    }
  }

  override fun toJson(writer: JsonWriter, value: UserInfoResponse?) {
    if (value ==
        null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("debug")
    booleanAdapter.toJson(writer, value.isDebug)
    writer.name("user_id")
    stringAdapter.toJson(writer, value.userId)
    writer.name("nickname")
    stringAdapter.toJson(writer, value.nickname)
    writer.name("phone")
    stringAdapter.toJson(writer, value.phone)
    writer.name("register_time")
    longAdapter.toJson(writer, value.registerTime)
    writer.name("user_type")
    stringAdapter.toJson(writer, value.userType)
    writer.name("amount")
    doubleAdapter.toJson(writer, value.amount)
    writer.name("exclusive_customer_service")
    booleanAdapter.toJson(writer, value.isExclusiveUser)
    writer.endObject()
  }

  /**
   * The capacity 38 is the exact length of the resulting text.
   */
  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(").append("UserInfoResponse").append(')')
  }
}
