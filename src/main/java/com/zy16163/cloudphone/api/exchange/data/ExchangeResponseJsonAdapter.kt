/*
 * Reads and writes ExchangeResponse with optional keys msg and invalid_codes. fromJson records
 * which keys appeared in a bit mask. If both keys appeared, it calls the constructor directly;
 * otherwise it calls the reflective defaults constructor with that mask. toJson always writes both
 * keys.
 */
package com.zy16163.cloudphone.api.exchange.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

/**
 * Generated code to support [ExchangeResponse] with [Moshi].
 */
class ExchangeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ExchangeResponse>() {
  private val options =
      JsonReader.Options.of("msg", "invalid_codes")

  private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), 
      "msg")

  private val listAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), 
      "invalidCodeList")

  @Volatile
  private var constructorRef: Constructor<ExchangeResponse>? = null

  override fun fromJson(reader: JsonReader): ExchangeResponse {
    var msg: String? = null
    var invalidCodeList: List<String>? = null
    // All bits start set, meaning "use the default"; reading a key clears its bit, even when the
    // value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            msg = stringAdapter.fromJson(reader)
            mask0 = mask0 and 1.inv()
        }
        1 -> {
            invalidCodeList = listAdapter.fromJson(reader)
            mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal to ~3 only when bits 0 and 1 are both cleared, meaning both keys were present.
    if (mask0 == 3.inv()) {
      return ExchangeResponse(
        msg = msg,
        invalidCodeList = invalidCodeList
      )
    }
    val localConstructor: Constructor<ExchangeResponse> = this.constructorRef ?:
        ExchangeResponse::class.java.getDeclaredConstructor(String::class.java,
        List::class.java, Integer.TYPE, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // With only msg present, the mask is -1 and ~1, which is -2. Bit 1 stays set, so
    // invalidCodeList takes its default. The trailing null fills the marker parameter.
    return localConstructor.newInstance(
        msg,
        invalidCodeList,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: ExchangeResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.name("invalid_codes")
    listAdapter.toJson(writer, value.invalidCodeList)
    writer.endObject()
  }

  /**
   * The capacity 38 is 21 for the prefix, 16 for the class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ExchangeResponse").append(')') }
}
