/*
 * Converts PushFileDetail to and from a JSON object with the single key file_name. Reading skips
 * unknown keys and clears bit 0 of a mask once file_name is seen, even when its value is a JSON
 * null. The mask then picks the plain constructor or a cached reflective one that applies the
 * class default. Writing always emits file_name, then closes the object.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

public class PushFileDetailJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PushFileDetail>() {
  private val options: JsonReader.Options = JsonReader.Options.of("file_name")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "fileName")

  @Volatile
  private var constructorRef: Constructor<PushFileDetail>? = null

  override fun fromJson(reader: JsonReader): PushFileDetail {
    var fileName: String? = null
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
          // No null check here: file_name may be null in JSON and is kept as null.
          fileName = stringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // Example: {} leaves the mask at -1, so the reflective path runs and the default null is used;
    // {"file_name":"a"} gives 0xfffffffe and the direct path.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PushFileDetail(
          fileName = fileName
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          PushFileDetail::class.java.getDeclaredConstructor(String::class.java,
          Integer.TYPE, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          fileName,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: PushFileDetail?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("file_name")
    stringAdapter.toJson(writer, value.fileName)
    writer.endObject()
  }

  /**
   * Capacity 36 is 21 + 14 + 1.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("PushFileDetail").append(')') }
}
