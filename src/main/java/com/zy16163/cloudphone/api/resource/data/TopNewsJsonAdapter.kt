/*
 * Converts TopNews to and from a JSON object with keys content, valid_end_time and id, skipping
 * unknown keys. fromJson reads values into locals and then fills a fresh TopNews, overwriting a
 * default only when its key appeared. toJson writes all three keys in that order.
 */
package com.zy16163.cloudphone.api.resource.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class TopNewsJsonAdapter(moshi: Moshi) : JsonAdapter<TopNews>() {
  private val options: JsonReader.Options = JsonReader.Options.of("content", "valid_end_time", "id")

  /**
   * content and id share this adapter.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "content")

  private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.java, emptySet(),
      "endTime")

  override fun fromJson(reader: JsonReader): TopNews {
    var content: String? = null
    var endTime: Long? = null
    var id: String? = null
    // Bit 0 marks content as seen and bit 2 marks id. Bit 1 is unused because endTime is tracked
    // through its nullable local instead.
    var _mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          content = stringAdapter.fromJson(reader)
          _mask = _mask and (1 shl 0).inv()
        }
        1 -> {
          // A JSON null for valid_end_time throws, and the error names both endTime and the key.
          endTime = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("endTime", "valid_end_time", reader)
        }
        2 -> {
          id = stringAdapter.fromJson(reader)
          _mask = _mask and (1 shl 2).inv()
        }
      }
    }
    reader.endObject()
    return TopNews().also {
      if (_mask and (1 shl 0) == 0) {
        it.content = content
      }
      // A missing valid_end_time keeps the default 0L. For {"id": null}, only bit 2 clears, so id
      // is set to null and content keeps its default.
      it.endTime = endTime ?: it.endTime
      if (_mask and (1 shl 2) == 0) {
        it.id = id
      }
    }
  }

  override fun toJson(writer: JsonWriter, value: TopNews?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.name("valid_end_time")
    longAdapter.toJson(writer, value.endTime)
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.endObject()
  }

  /**
   * Capacity 29 is the result length: 21 for the prefix, 7 for TopNews and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("TopNews").append(')')
    }
}
