/*
 * Converts ResetFileParam to and from JSON with the keys files and action. files must be present
 * and non-null: a JSON null throws while reading, and a missing key throws after the object
 * closes. A missing action leaves bit 1 of the mask set, so a cached reflective constructor
 * applies the default; when both keys are given, the plain constructor runs. Writing emits files,
 * then action.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

public class ResetFileParamJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ResetFileParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of("files", "action")

  private val filesAdapter: JsonAdapter<List<ResetFileDetail>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ResetFileDetail::class.java),
      emptySet(), "files")

  private val actionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action")

  @Volatile
  private var constructorRef: Constructor<ResetFileParam>? = null

  override fun fromJson(reader: JsonReader): ResetFileParam {
    // Bit 1 stands for action, the second constructor parameter.
    var mask0 = -1
    var files: List<ResetFileDetail>? = null
    var action: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          files = filesAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("files", "files", reader)
        }
        1 -> {
          // A JSON null for action throws instead of falling back to the default.
          action = actionAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("action", "action", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // Example: {"files":[]} leaves the mask at -1, so reflection passes null for action and the
    // constructor uses delete_db; adding action gives 0xfffffffd.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ResetFileParam(
          files = files ?: throw MoshiUtil.missingProperty("files", "files", reader),
          action = action!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor = this.constructorRef ?:
          ResetFileParam::class.java.getDeclaredConstructor(List::class.java, String::class.java,
          Integer.TYPE, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // files is checked here too, since the mask only covers action and cannot stand in for a
      // missing required value.
      return localConstructor.newInstance(
          files ?: throw MoshiUtil.missingProperty("files", "files", reader),
          action,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ResetFileParam?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("files")
    filesAdapter.toJson(writer, value.files)
    writer.name("action")
    actionAdapter.toJson(writer, value.action)
    writer.endObject()
  }

  /**
   * Capacity 36 is 21 + 14 + 1.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ResetFileParam").append(')') }
}
