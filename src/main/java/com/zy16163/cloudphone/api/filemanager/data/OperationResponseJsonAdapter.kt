/*
 * Converts OperationResponse to and from a JSON object whose only read key is code, an integer.
 * Reading skips other keys and tracks in a bit mask whether code appeared. If it did, the plain
 * constructor runs; otherwise a cached reflective constructor lets the class apply its own
 * default. A JSON null for code throws.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

public class OperationResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OperationResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "code")

  @Volatile
  private var constructorRef: Constructor<OperationResponse>? = null

  override fun fromJson(reader: JsonReader): OperationResponse {
    // Holds 0 only so it is initialized; when code is absent its mask bit stays set and the
    // constructor ignores this value.
    var code: Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          code = intAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("code", "code", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // Example: with code present, -1 AND 0xfffffffe gives 0xfffffffe, so the direct path runs;
    // with code absent the mask is still -1 and the reflective path runs.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OperationResponse(
          code = code!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          OperationResponse::class.java.getDeclaredConstructor(Integer.TYPE,
          Integer.TYPE, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          code,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: OperationResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.endObject()
  }

  /**
   * Capacity 39 is 21 + 17 + 1, the exact length of the result.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("OperationResponse").append(')') }
}
