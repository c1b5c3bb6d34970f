/*
 * Reads and writes ListAllFileNameDetail as a JSON object with one required key, files, an array
 * of strings handled by an adapter from Moshi. Since files has no default, there is no mask or
 * reflective constructor; a missing key or a null value ends in an exception instead.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil

class ListAllFileNameDetailJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ListAllFileNameDetail>() {
  private val options: JsonReader.Options = JsonReader.Options.of("files")

  private val filesAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, String::class.java), emptySet(), "files")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ListAllFileNameDetail").append(')') }

  override fun fromJson(reader: JsonReader): ListAllFileNameDetail {
    var files: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here through unexpectedNull; if the key repeats, the last
          // value wins.
          files = filesAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("files", "files", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ListAllFileNameDetail(
        files = files ?: throw MoshiUtil.missingProperty("files", "files", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ListAllFileNameDetail?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("files")
    filesAdapter.toJson(writer, value_.files)
    writer.endObject()
  }
}
