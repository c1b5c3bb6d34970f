/*
 * Converts InstalledPackageResponse to and from a JSON object whose only key, package_list, is
 * read and written by a list adapter from Moshi. While reading, mask0 records whether package_list
 * appeared; if it did, the ordinary constructor runs, otherwise a cached reflective
 * default-argument constructor lets the class default supply packageList.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class InstalledPackageResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InstalledPackageResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("package_list")

  private val packageListAdapter: JsonAdapter<List<InstalledPackageDetail>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, InstalledPackageDetail::class.java),
      emptySet(), "packageList")

  @Volatile
  private var constructorRef: Constructor<InstalledPackageResponse>? = null

  /**
   * The capacity 46 is the length of "GeneratedJsonAdapter(" (21) plus the 24-character class name
   * plus ")".
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("InstalledPackageResponse").append(')') }

  override fun fromJson(reader: JsonReader): InstalledPackageResponse {
    var packageList: List<InstalledPackageDetail>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          packageList = packageListAdapter.fromJson(reader)
          // Bit 0 is cleared even when the JSON value was null, so an explicit null reaches the
          // constructor instead of the default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unread, so skipName must run before skipValue
          // discards its value, nested content included.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffffe.toInt()) {
      return InstalledPackageResponse(
        packageList = packageList
      )
    } else {
      // The synthetic constructor takes the fields, one Int mask and a marker passed as null; with
      // mask0 still -1, bit 0 tells it to use packageList's default.
      val localConstructor: Constructor<InstalledPackageResponse> = this.constructorRef ?:
          InstalledPackageResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          packageList,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: InstalledPackageResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("package_list")
    packageListAdapter.toJson(writer, value_.packageList)
    writer.endObject()
  }
}
