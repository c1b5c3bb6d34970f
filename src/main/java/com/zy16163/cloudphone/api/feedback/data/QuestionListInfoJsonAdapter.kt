/*
 * Reads and writes QuestionListInfo, tracking which keys appeared so that absent ones fall back to
 * the class defaults. Each matched key clears one bit in mask0. If all three keys were read, the
 * plain constructor is called; otherwise a cached reflective constructor receives the mask and
 * applies defaults for the bits still set. toJson always writes all three keys, nulls included.
 */
package com.zy16163.cloudphone.api.feedback.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuestionListInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<QuestionListInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("total", "types", "questions")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "total")

  private val listOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "types")

  private val listOfQuestionInfoAdapter: JsonAdapter<List<QuestionInfo>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, QuestionInfo::class.java),
      emptySet(), "questions")

  /**
   * Filled lazily on the first partial object; concurrent first calls may each look it up, which
   * only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<QuestionListInfo>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("QuestionListInfo").append(')') }

  override fun fromJson(reader: JsonReader): QuestionListInfo {
    // Starts at 0 so the later cast to Int holds even when total is absent.
    var total: Int? = 0
    var types: List<String>? = null
    var questions: List<QuestionInfo>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
          // Clears bit 0; types and questions clear bits 1 and 2.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          types = listOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          questions = listOfQuestionInfoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three keys seen: -1 with the low three bits cleared is 0xfffffff8.
    if (mask0 == 0xfffffff8.toInt()) {
      return QuestionListInfo(
          total = total as Int,
          types = types,
          questions = questions
      )
    } else {
      // Example: only total present leaves mask0 at 0xfffffffe, so bits 1 and 2 tell the
      // constructor to use the defaults for types and questions.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<QuestionListInfo> = this.constructorRef ?:
          QuestionListInfo::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          total,
          types,
          questions,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: QuestionListInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.name("types")
    listOfStringAdapter.toJson(writer, value_.types)
    writer.name("questions")
    listOfQuestionInfoAdapter.toJson(writer, value_.questions)
    writer.endObject()
  }
}
