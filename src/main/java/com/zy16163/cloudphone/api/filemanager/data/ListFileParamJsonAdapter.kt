/*
 * Converts ListFileParam to and from a JSON object with action, page and page_size, mapping
 * page_size to the pageSize property. Only action has a default, tracked in bit 0 of mask0; page
 * and page_size are required in either construction path. When action is absent, a cached
 * reflective default-argument constructor builds the object.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class ListFileParamJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ListFileParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "page", "page_size")

  private val actionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action")

  /**
   * Used for both page and pageSize, since both are Int values.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "page")

  @Volatile
  private var constructorRef: Constructor<ListFileParam>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ListFileParam").append(')') }

  override fun fromJson(reader: JsonReader): ListFileParam {
    var action: String? = null
    var page: Int? = null
    var pageSize: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          action = actionAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("action", "action", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // page and pageSize clear no mask bit because they have no default; their presence is
          // checked through null instead.
          page = intAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("page", "page", reader)
        }
        2 -> {
          // The error names both the Kotlin property pageSize and the JSON key page_size.
          pageSize = intAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("pageSize", "page_size",
              reader)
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
      return ListFileParam(
        action = action!!,
        page = page ?: throw MoshiUtil.missingProperty("page", "page", reader),
        pageSize = pageSize ?: throw MoshiUtil.missingProperty("pageSize", "page_size", reader)
      )
    } else {
      // Reached when action was absent: mask0 stays -1, action goes in as null and bit 0 makes the
      // constructor use "list_all_file"; a missing page or pageSize still throws before the
      // reflective call.
      val localConstructor: Constructor<ListFileParam> = this.constructorRef ?:
          ListFileParam::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          action,
          page ?: throw MoshiUtil.missingProperty("page", "page", reader),
          pageSize ?: throw MoshiUtil.missingProperty("pageSize", "page_size", reader),
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ListFileParam?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    actionAdapter.toJson(writer, value_.action)
    writer.name("page")
    intAdapter.toJson(writer, value_.page)
    writer.name("page_size")
    intAdapter.toJson(writer, value_.pageSize)
    writer.endObject()
  }
}
