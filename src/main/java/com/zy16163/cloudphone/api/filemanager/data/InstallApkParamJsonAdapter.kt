package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

/**
 * JSON reader/writer for [InstallApkParam] using Moshi codegen format.
 *
 * ## Reader semantics ([fromJson])
 * - `"files"` is required. If missing, construction throws via [MoshiUtil.missingProperty];
 *   an explicit `null` throws via [MoshiUtil.unexpectedNull].
 * - `"device_ids"` is required. If missing, construction throws via [MoshiUtil.missingProperty];
 *   an explicit `null` throws via [MoshiUtil.unexpectedNull].
 * - `"action"`:
 *   - If the JSON contains `"action": null`, this is treated as an **unexpected null** value and
 *     throws via [MoshiUtil.unexpectedNull]. (It does NOT fall back to the Kotlin default.)
 *   - If the JSON omits `"action"`, the synthetic defaults constructor is used and `action`
 *     falls back to its default value (`"install"`).
 * - Unknown keys are skipped.
 *
 * ## Writer semantics ([toJson])
 * Writes a JSON object with the names `"files"`, `"device_ids"` and `"action"` in this order.
 *
 * If `value_ == null`, this adapter throws a [NullPointerException] (it does not emit JSON `null` for the object itself).
 */
class InstallApkParamJsonAdapter public constructor(
  moshi: Moshi,
) : JsonAdapter<InstallApkParam>() {
  /**
   * Option indexes 0, 1, 2 match the when branches below; reordering these names changes which
   * field each value is assigned to.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("files", "device_ids", "action")

  private val listOfInstallApkDetailAdapter: JsonAdapter<List<InstallApkDetail>> =
      moshi.adapter<List<InstallApkDetail>>(Types.newParameterizedType(List::class.java,
      InstallApkDetail::class.java), emptySet(), "files")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "deviceIdList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "action")

  @Volatile
  private var constructorRef: Constructor<InstallApkParam>? = null

  override fun fromJson(reader: JsonReader): InstallApkParam? {
    var maybeFiles: List<InstallApkDetail>? = null
    var maybeDeviceIdList: List<String>? = null
    var maybeAction: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          maybeFiles = listOfInstallApkDetailAdapter.fromJson(reader)
          // JSON null for a required list fails at once with the field's name, before any later
          // keys are read.
          if (maybeFiles == null) {
            throw MoshiUtil.unexpectedNull("files", "files", reader)
          }
        }
        1 -> {
          maybeDeviceIdList = listOfStringAdapter.fromJson(reader)
          if (maybeDeviceIdList == null) {
            throw MoshiUtil.unexpectedNull("deviceIdList", "device_ids", reader)
          }
        }
        2 -> {
          maybeAction = stringAdapter.fromJson(reader)
          if (maybeAction == null) {
            // Explicit null for "action" is an error and does not fall back to "install"; only an
            // omitted key gets the default.
            throw MoshiUtil.unexpectedNull("action", "action", reader)
          }
          // Only "action" clears a bit; "files" and "device_ids" have no defaults, so their
          // presence is checked through null instead of the mask.
          mask0 = mask0 and 0x0004.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only "action" has a default, so only bit 2 is tracked: 0xfffffffb means "action" was read
    // and the primary constructor can run.
    return if (/* allSet */ mask0 == 0xfffffffb.toInt()) {
      InstallApkParam(
        files = maybeFiles ?: throw MoshiUtil.missingProperty("files", "files", reader),
        deviceIdList = maybeDeviceIdList ?: throw MoshiUtil.missingProperty("deviceIdList",
            "device_ids", reader),
        action = maybeAction as String,
      )
    } else {
      // Missing "action" gives mask0 = -1, which tells the defaults constructor to substitute
      // "install"; required lists are still checked and throw before the reflective call.
      val localConstructor: Constructor<InstallApkParam> = this.constructorRef ?:
          InstallApkParam::class.java.getDeclaredConstructor(List::class.java, List::class.java,
          String::class.java, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          maybeFiles ?: throw MoshiUtil.missingProperty("files", "files", reader),
          maybeDeviceIdList ?: throw MoshiUtil.missingProperty("deviceIdList", "device_ids", reader),
          maybeAction,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: InstallApkParam?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("files")
    listOfInstallApkDetailAdapter.toJson(writer, value_.files)
    writer.name("device_ids")
    listOfStringAdapter.toJson(writer, value_.deviceIdList)
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("InstallApkParam").append(')') }
}
