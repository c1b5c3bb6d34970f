/*
 * Reads and writes ListAllFileNameParam as a JSON object with one string key, action. Because
 * action has a default, reading tracks its presence in bit 0 of mask0 and, when it is absent,
 * builds the object through a cached reflective default-argument constructor so the class default
 * applies. Writing always emits action, even a defaulted one.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class ListAllFileNameParamJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ListAllFileNameParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action")

  private val actionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action")

  @Volatile
  private var constructorRef: Constructor<ListAllFileNameParam>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ListAllFileNameParam").append(')') }

  override fun fromJson(reader: JsonReader): ListAllFileNameParam {
    var action: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          action = actionAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("action", "action", reader)
          // Clearing bit 0 of -1 gives 0xfffffffe, the exact value that selects the plain
          // constructor below.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      return ListAllFileNameParam(
        action = action!!
      )
    } else {
      val localConstructor: Constructor<ListAllFileNameParam> = this.constructorRef ?:
          ListAllFileNameParam::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Here mask0 is still -1, so action is passed as null and bit 0 makes the constructor
      // substitute "list_name".
      return localConstructor.newInstance(
          action,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ListAllFileNameParam?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    actionAdapter.toJson(writer, value_.action)
    writer.endObject()
  }
}
