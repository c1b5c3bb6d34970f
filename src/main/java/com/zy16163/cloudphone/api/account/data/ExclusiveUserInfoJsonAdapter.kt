/*
 * Reads and writes ExclusiveUserInfo as a JSON object with the keys is_shown and
 * exclusive_customer_service through Moshi. fromJson matches each key against the options table,
 * reads its value into a nullable local, and skips unknown keys together with their values. It
 * then builds the object with the no-argument constructor and copies over only the values the JSON
 * supplied, so a missing key keeps the class default. toJson writes both keys in a fixed order,
 * and one Boolean adapter serves both fields.
 */
package com.zy16163.cloudphone.api.account.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class ExclusiveUserInfoJsonAdapter(moshi: Moshi) : JsonAdapter<ExclusiveUserInfo>() {
  /**
   * The order of these names sets the indexes that selectName returns: 0 for is_shown and 1 for
   * exclusive_customer_service.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("is_shown",
      "exclusive_customer_service")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "dialogShown")

  override fun fromJson(reader: JsonReader): ExclusiveUserInfo {
    var dialogShown: Boolean? = null
    var isExclusiveUser: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here fails the whole read with an error that names both the property and the
        // key, instead of falling back to the default.
        0 -> dialogShown = booleanAdapter.fromJson(reader) ?: throw
            MoshiUtil.unexpectedNull("dialogShown", "is_shown", reader)
        1 -> isExclusiveUser = booleanAdapter.fromJson(reader) ?: throw
            MoshiUtil.unexpectedNull("isExclusiveUser", "exclusive_customer_service", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"exclusive_customer_service":true} gives dialogShown true (the default) and
    // isExclusiveUser true, and an empty object gives true and false.
    return ExclusiveUserInfo().apply {
      this.dialogShown = dialogShown?: this.dialogShown
      this.isExclusiveUser = isExclusiveUser?: this.isExclusiveUser
    }
  }

  override fun toJson(writer: JsonWriter, value: ExclusiveUserInfo?) {
    if (value ==
        null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_shown")
    booleanAdapter.toJson(writer, value.dialogShown)
    writer.name("exclusive_customer_service")
    booleanAdapter.toJson(writer, value.isExclusiveUser)
    writer.endObject()
  }

  /**
   * The capacity 39 is the exact length of the resulting text.
   */
  override fun toString(): String = buildString(39) {
    append("GeneratedJsonAdapter(").append("ExclusiveUserInfo").append(')')
  }
}
