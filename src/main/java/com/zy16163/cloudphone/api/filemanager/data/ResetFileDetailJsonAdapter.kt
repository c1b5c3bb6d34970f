/*
 * Converts ResetFileDetail to and from a JSON object with the single key file_name. Unknown keys
 * are skipped, and a mask bit records whether file_name was present; its value may be null. When
 * the key is present, the plain constructor is used. When it is absent, a cached reflective
 * constructor receives the mask so the class applies its default.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

public class ResetFileDetailJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ResetFileDetail>() {
  private val options: JsonReader.Options = JsonReader.Options.of("file_name")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "fileName")

  @Volatile
  private var constructorRef: Constructor<ResetFileDetail>? = null

  override fun fromJson(reader: JsonReader): ResetFileDetail {
    var fileName: String? = null
    // -1 marks every defaulted parameter as missing; clearing bit 0 marks file_name as read.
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
          fileName = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // Example: {"file_name":null} yields 0xfffffffe and the direct constructor with null; an empty
    // object keeps -1 and goes through reflection.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ResetFileDetail(
          fileName = fileName
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor = this.constructorRef ?:
          ResetFileDetail::class.java.getDeclaredConstructor(String::class.java, Integer.TYPE,
          MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          fileName,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ResetFileDetail?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("file_name")
    stringAdapter.toJson(writer, value.fileName)
    writer.endObject()
  }

  /**
   * Capacity 37 is 21 + 15 + 1.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ResetFileDetail").append(')') }
}
