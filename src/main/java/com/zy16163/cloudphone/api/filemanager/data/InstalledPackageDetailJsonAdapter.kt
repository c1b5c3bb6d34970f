package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

/**
 * JSON adapter for a single installed-package record.
 *
 * ### Model
 * [InstalledPackageDetail] contains 3 nullable fields:
 * - `appName` <- JSON `app_name` (nullable)
 * - `packageName` <- JSON `package_name` (nullable)
 * - `launchActivity` <- JSON `launch_activity` (nullable)
 *
 * ### Deserialization semantics (`fromJson`)
 * - Known properties are decoded as `String?` and assigned by **JSON name**:
 *   - `app_name` -> [InstalledPackageDetail.appName]
 *   - `package_name` -> [InstalledPackageDetail.packageName]
 *   - `launch_activity` -> [InstalledPackageDetail.launchActivity]
 * - Unknown properties are skipped.
 * - Missing fields and explicit JSON `null` both map to Kotlin `null`.
 *
 * ### Construction fallback
 * - When all three fields appeared in the JSON, the adapter invokes the primary constructor.
 * - Otherwise, it uses the Moshi-codegen synthetic-defaults constructor path.
 *
 * ### Serialization semantics (`toJson`)
 * - Always writes keys in this order:
 *   1. `app_name`
 *   2. `package_name`
 *   3. `launch_activity`
 * - Emits JSON fields even when values are `null`.
 */
class InstalledPackageDetailJsonAdapter public constructor(
  moshi: Moshi,
) : JsonAdapter<InstalledPackageDetail>() {
  private val options: JsonReader.Options = JsonReader.Options.of("app_name", "package_name",
      "launch_activity")

  /**
   * One nullable String adapter serves all three fields, since they share the same type and
   * qualifiers.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "appName")

  @Volatile
  private var constructorRef: Constructor<InstalledPackageDetail>? = null

  override fun fromJson(reader: JsonReader): InstalledPackageDetail? {
    var maybeAppName: String? = null
    var maybePackageName: String? = null
    var maybeLaunchActivity: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          maybeAppName = nullableStringAdapter.fromJson(reader)
          // Presence, not value, clears the bit: an explicit JSON null still counts as set.
          mask0 = mask0 and 0x0001.inv()
        }
        1 -> {
          maybePackageName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0002.inv()
        }
        2 -> {
          maybeLaunchActivity = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0004.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three bits cleared (-1 with bits 0, 1, 2 removed gives 0xfffffff8) means every key
    // appeared, so defaults are not needed.
    return if (/* allSet */ mask0 == 0xfffffff8.toInt()) {
      InstalledPackageDetail(
        appName = maybeAppName,
        packageName = maybePackageName,
        launchActivity = maybeLaunchActivity,
      )
    } else {
      // With any key absent, the remaining set bits in mask0 tell the defaults constructor which
      // parameters to default; e.g. only "app_name" present gives mask0 = 0xfffffffe.
      val localConstructor: Constructor<InstalledPackageDetail> = this.constructorRef ?:
          InstalledPackageDetail::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          maybeAppName,
          maybePackageName,
          maybeLaunchActivity,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: InstalledPackageDetail?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The names written here must match the options list above so that output reads back into the
    // same fields.
    writer.name("app_name")
    nullableStringAdapter.toJson(writer, value_.appName)
    writer.name("package_name")
    nullableStringAdapter.toJson(writer, value_.packageName)
    writer.name("launch_activity")
    nullableStringAdapter.toJson(writer, value_.launchActivity)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("InstalledPackageDetail").append(')') }
}
