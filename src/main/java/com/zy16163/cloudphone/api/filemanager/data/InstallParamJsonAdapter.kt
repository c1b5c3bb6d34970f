package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

/**
 * JSON adapter for [InstallParam].
 *
 * ## Mapping
 * - JSON `files` <-> Kotlin [InstallParam.files] of type `List<FileInstallParam>?`
 * - JSON `device_ids` <-> Kotlin [InstallParam.deviceIds] of type `List<String>?`
 * - JSON `action` <-> Kotlin [InstallParam.action] of type `String`
 *
 * ## Nullability / defaults
 * - `files` is nullable and is `null` whenever it is missing or explicitly `null` in JSON.
 * - `device_ids` is nullable and is `null` whenever it is missing or explicitly `null` in JSON.
 * - `action` is non-null; if it is missing, the Kotlin default value (`"install"`) is applied during
 *   construction, and an explicit JSON `null` throws via [MoshiUtil.unexpectedNull].
 *
 * ## Construction strategy
 * - If all three properties appeared in the JSON, the adapter creates [InstallParam] directly via its
 *   primary constructor.
 * - If any property was absent, the adapter instantiates via the synthetic-defaults constructor
 *   (`DEFAULT_CONSTRUCTOR_MARKER`) so that Kotlin default parameter values are applied.
 *
 * ## JSON writing
 * - Writes keys in the fixed order: `files`, `device_ids`, `action`.
 */
class InstallParamJsonAdapter public constructor(
  moshi: Moshi,
) : JsonAdapter<InstallParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of("files", "device_ids", "action")

  private val nullableListOfFileInstallParamAdapter: JsonAdapter<List<FileInstallParam>?> =
      moshi.adapter<List<FileInstallParam>?>(Types.newParameterizedType(List::class.java,
      FileInstallParam::class.java), emptySet(), "files")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "deviceIds")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "action")

  @Volatile
  private var constructorRef: Constructor<InstallParam>? = null

  override fun fromJson(reader: JsonReader): InstallParam? {
    var maybeFiles: List<FileInstallParam>? = null
    var maybeDeviceIds: List<String>? = null
    var maybeAction: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          maybeFiles = nullableListOfFileInstallParamAdapter.fromJson(reader)
          // The bit is cleared even for a JSON null, so an explicit null stays null rather than
          // being replaced by a default.
          mask0 = mask0 and 0x0001.inv()
        }
        1 -> {
          maybeDeviceIds = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0002.inv()
        }
        2 -> {
          maybeAction = stringAdapter.fromJson(reader)
          if (maybeAction == null) {
            // Unlike the two lists, "action" is non-null, so JSON null fails instead of becoming
            // "install".
            throw MoshiUtil.unexpectedNull("action", "action", reader)
          }
          mask0 = mask0 and 0x0004.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Three tracked bits: clearing bits 0, 1 and 2 from -1 gives 0xfffffff8, meaning every key
    // appeared and the primary constructor can be used.
    return if (/* allSet */ mask0 == 0xfffffff8.toInt()) {
      InstallParam(
        files = maybeFiles,
        deviceIds = maybeDeviceIds,
        action = maybeAction as String,
      )
    } else {
      // Any missing key leaves its bit set, and the defaults constructor uses that bit to apply
      // the Kotlin default, null for the lists or "install" for action.
      val localConstructor: Constructor<InstallParam> = this.constructorRef ?:
          InstallParam::class.java.getDeclaredConstructor(List::class.java, List::class.java,
          String::class.java, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          maybeFiles,
          maybeDeviceIds,
          maybeAction,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: InstallParam?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("files")
    // Null lists are still written under their keys; whether that shows as JSON null depends on
    // the writer's serializeNulls setting.
    nullableListOfFileInstallParamAdapter.toJson(writer, value_.files)
    writer.name("device_ids")
    nullableListOfStringAdapter.toJson(writer, value_.deviceIds)
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("InstallParam").append(')') }
}
