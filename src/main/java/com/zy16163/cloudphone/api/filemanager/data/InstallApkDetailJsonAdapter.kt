/*
 * Converts InstallApkDetail to and from a JSON object with one optional key, file_name. fromJson
 * matches keys against the options table and records in a bit mask whether file_name appeared. It
 * then builds the object directly, or through the defaults constructor, which is looked up once by
 * reflection and cached. toJson always writes file_name, including when it is null.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

/**
 * JSON adapter for [InstallApkDetail].
 *
 * ### Reading (JSON -> model)
 * - Decodes the following optional field:
 *  - **`fileName: String?`**
 *  - Missing field -> `null`
 *  - Explicit JSON `null` -> `null`
 *  - Unknown JSON keys are skipped
 *
 * ### Writing (model -> JSON)
 * - Writes **only** the following field:
 *  - **`file_name: String?`**
 *
 * Passing Kotlin `null` to [toJson] throws a [NullPointerException].
 */
class InstallApkDetailJsonAdapter public constructor(
  moshi: Moshi,
) : JsonAdapter<InstallApkDetail>() {
  /**
   * selectName returns index 0 for file_name and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("file_name")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "fileName")

  /**
   * Volatile so a constructor found by one thread is seen by others; a race only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<InstallApkDetail>? = null

  override fun fromJson(reader: JsonReader): InstallApkDetail? {
    var maybeFileName: String? = null
    // A cleared bit marks a parameter that was present; set bits tell the defaults constructor
    // which defaults to apply.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          maybeFileName = stringAdapter.fromJson(reader)
          // Clears bit 0 even when the value is JSON null, so an explicit null counts as present:
          // -1 becomes 0xfffffffe.
          mask0 = mask0 and 0x0001.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Matches only when file_name appeared; otherwise mask0 stays -1 and the reflective path
    // applies the default.
    return if (/* allSet */ mask0 == 0xfffffffe.toInt()) {
      InstallApkDetail(
        fileName = maybeFileName,
      )
    } else {
      val localConstructor: Constructor<InstallApkDetail> = this.constructorRef ?:
          InstallApkDetail::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          maybeFileName,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: InstallApkDetail?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("file_name")
    stringAdapter.toJson(writer, value_.fileName)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("InstallApkDetail").append(')') }
}
