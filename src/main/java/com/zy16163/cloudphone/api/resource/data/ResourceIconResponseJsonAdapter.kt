/*
 * Converts ResourceIconResponse to and from a JSON object with keys icons and total, skipping
 * unknown keys. fromJson reads values into locals and then fills a fresh object, replacing a
 * default only when its key appeared. toJson always writes both keys.
 */
package com.zy16163.cloudphone.api.resource.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil

class ResourceIconResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ResourceIconResponse>() {
  /**
   * The order here fixes the indexes that selectName returns, and the when branches in fromJson
   * depend on them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("icons", "total")

  private val nullableListOfResourceIconInfoAdapter: JsonAdapter<List<ResourceIconInfo>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ResourceIconInfo::class.java),
      emptySet(), "icons")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "total")

  override fun fromJson(reader: JsonReader): ResourceIconResponse {
    var icons: @JvmSuppressWildcards List<ResourceIconInfo>? = null
    var total: Int? = null
    // Bit 0 is cleared once icons is read, so an explicit null is still assigned, while a missing
    // key leaves the default.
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
          icons = nullableListOfResourceIconInfoAdapter.fromJson(reader)
          _mask = _mask and (1 shl 0).inv()
        }
        1 -> {
          // A JSON null for total throws, because total is a non-null Int.
          total = intAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("total", "total", reader)
        }
      }
    }
    reader.endObject()
    return ResourceIconResponse().also {
      if (_mask and (1 shl 0) == 0) {
        it.icons = icons
      }
      // If total is missing, the local stays null and the default 0 is kept.
      it.total = total ?: it.total
    }
  }

  override fun toJson(writer: JsonWriter, value: ResourceIconResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("icons")
    nullableListOfResourceIconInfoAdapter.toJson(writer, value.icons)
    writer.name("total")
    intAdapter.toJson(writer, value.total)
    writer.endObject()
  }

  /**
   * Capacity 42 is the result length: 21 for the prefix, 20 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ResourceIconResponse").append(')')
    }
}
