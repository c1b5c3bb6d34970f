/*
 * Converts ListFileDetail to and from a JSON object with files, remain and total. files is
 * required, while remain and total have defaults, so reading clears bit 1 or bit 2 of mask0 as
 * each is seen. If both appear the ordinary constructor runs; otherwise a cached reflective
 * default-argument constructor receives the mask and fills in the missing counts. Writing emits
 * all three keys every time.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class ListFileDetailJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ListFileDetail>() {
  /**
   * selectName returns indices in this order: 0 files, 1 remain, 2 total; any other name yields
   * -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("files", "remain", "total")

  private val filesAdapter: JsonAdapter<List<FileResponse>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, FileResponse::class.java), emptySet(), "files")

  private val remainAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "remain")

  private val totalAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "total")

  @Volatile
  private var constructorRef: Constructor<ListFileDetail>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ListFileDetail").append(')') }

  override fun fromJson(reader: JsonReader): ListFileDetail {
    var mask0 = -1
    var files: List<FileResponse>? = null
    // When a key is absent, its set mask bit makes the constructor use the class default rather
    // than these starting values.
    var remain: Long = 0
    var total: Int = 0
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          files = filesAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("files", "files", reader)
        }
        1 -> {
          remain = remainAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("remain", "remain", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          total = totalAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("total", "total", reader)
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
    // With both counts present, -1 & 0xfffffffd & 0xfffffffb = 0xfffffff9; bit 0, for files, is
    // never cleared because files has no default.
    if (mask0 == 0xfffffff9.toInt()) {
      return ListFileDetail(
        files = files ?: throw MoshiUtil.missingProperty("files", "files", reader),
        remain = remain,
        total = total
      )
    } else {
      // For example, JSON with files and remain only leaves mask0 at 0xfffffffb, so bit 2 stays
      // set and total takes its default while remain keeps the parsed value.
      val localConstructor: Constructor<ListFileDetail> = this.constructorRef ?:
          ListFileDetail::class.java.getDeclaredConstructor(List::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          files ?: throw MoshiUtil.missingProperty("files", "files", reader),
          remain,
          total,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ListFileDetail?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("files")
    filesAdapter.toJson(writer, value_.files)
    writer.name("remain")
    remainAdapter.toJson(writer, value_.remain)
    writer.name("total")
    totalAdapter.toJson(writer, value_.total)
    writer.endObject()
  }
}
