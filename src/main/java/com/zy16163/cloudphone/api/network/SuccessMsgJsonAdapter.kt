/*
 * Converts SuccessMsg to and from JSON for Moshi. Reading walks the object once, keeps only the
 * code and msg keys, and then copies them onto a fresh SuccessMsg. Writing always emits both keys,
 * in that order.
 */
package com.zy16163.cloudphone.api.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

public class SuccessMsgJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SuccessMsg>() {
  /**
   * These are the indices that selectName returns: 0 for code, 1 for msg, and -1 for any other
   * key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "msg")

  private val codeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

  private val msgAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "msg")

  public override fun fromJson(reader: JsonReader): SuccessMsg {
    var code: Int? = null
    var msg: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected with an exception instead of falling back to the
        // default.
        0 -> code = codeAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("code", "code", reader)
        1 -> msg = msgAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("msg", "msg", reader)
        -1 -> {
          // Unknown keys are skipped along with their values, so extra fields in a reply do no
          // harm.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key keeps the class default, so {"code":5} yields code 5 and msg "ok".
    return SuccessMsg().apply {
      this.code = code ?: this.code
      this.msg = msg ?: this.msg
    }
  }

  public override fun toJson(writer: JsonWriter, value: SuccessMsg?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    codeAdapter.toJson(writer, value.code)
    writer.name("msg")
    msgAdapter.toJson(writer, value.msg)
    writer.endObject()
  }

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("SuccessMsg").append(')') }
}
