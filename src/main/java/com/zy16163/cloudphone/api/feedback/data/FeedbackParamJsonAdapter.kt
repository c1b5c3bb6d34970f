/*
 * Converts FeedbackParam to and from a JSON object with the keys description and contact, both
 * required strings. fromJson walks the object once, matching each key by its index in options and
 * passing the value through the shared string adapter; unknown keys are skipped. Both fields must
 * be present and non-null, otherwise Moshi's Util builds the exception that is thrown.
 */
package com.zy16163.cloudphone.api.feedback.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FeedbackParamJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FeedbackParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of("description",
      "contact")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "description")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("FeedbackParam").append(')') }

  override fun fromJson(reader: JsonReader): FeedbackParam {
    var description: String? = null
    var contact: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here fails at once, before the missing-key check after the loop is reached.
        0 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
        1 -> contact = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contact", "contact", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FeedbackParam(
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        contact = contact ?: throw Util.missingProperty("contact", "contact", reader)
    )
  }

  /**
   * Null input is rejected; callers wanting null written must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: FeedbackParam?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("contact")
    stringAdapter.toJson(writer, value_.contact)
    writer.endObject()
  }
}
