/*
 * Converts between TokenResponse and a JSON object with the keys "expire", "expireTime" and
 * "token". fromJson collects the values it finds into locals, then builds a TokenResponse with its
 * no-argument constructor and overwrites only the fields whose keys appeared. toJson always writes
 * all three keys in a fixed order. The Long and String adapters are fetched once from the Moshi
 * instance when the adapter is constructed and are reused on every call.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

public class TokenResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TokenResponse>() {
  /**
   * The position of each name here is the index that selectName returns, so the order must match
   * the 0, 1 and 2 branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("expire", "expireTime",
      "token")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "expire")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "token")

  public override fun fromJson(reader: JsonReader): TokenResponse {
    var expire: Long? = null
    var expireTime: Long? = null
    var token: String? = null
    var token_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // A JSON null for a long field throws instead of falling back to the default, because the
        // value has to fit a primitive long.
        0 -> expire = this.longAdapter.fromJson(reader) ?: throw
            MoshiUtil.unexpectedNull("expire", "expire", reader)
        1 -> expireTime = this.longAdapter.fromJson(reader) ?: throw
            MoshiUtil.unexpectedNull("expireTime", "expireTime", reader)
        // token_set records that the key was present even if its value was null, so an explicit
        // null can clear the default token.
        2 -> {
          token = this.stringAdapter.fromJson(reader)
          token_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = TokenResponse()
    // When a key is missing, the local is still null and the field keeps the value the constructor
    // gave it.
    result.expire = expire ?: result.expire
    result.expireTime = expireTime ?: result.expireTime
    if (token_set) {
      result.token = token
    }
    return result
  }

  public override fun toJson(writer: JsonWriter, value_: TokenResponse?) {
    if (value_ == null) {
      // Null is rejected here; callers that need a nullable value must wrap this adapter with
      // nullSafe().
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("expire")
    this.longAdapter.toJson(writer, value_.expire)
    writer.name("expireTime")
    this.longAdapter.toJson(writer, value_.expireTime)
    writer.name("token")
    this.stringAdapter.toJson(writer, value_.token)
    writer.endObject()
  }

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("TokenResponse").append(')')
  }
}
