/*
 * Converts PushFileParam to and from JSON with the keys files, device_ids and action. Each key has
 * its own delegate adapter, taken from the Moshi instance at construction. The list adapters are
 * built with parameterized List types, so elements are decoded as PushFileDetail or String. files
 * and device_ids are required: a JSON null throws at once, and a missing key throws after the
 * object ends. Only action has a default, tracked by bit 2 of a mask that decides between the
 * plain constructor and a cached reflective one.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

public class PushFileParamJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PushFileParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of("files", "device_ids", "action")

  private val filesAdapter: JsonAdapter<List<PushFileDetail>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PushFileDetail::class.java),
      emptySet(), "files")

  private val deviceIdListAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "deviceIdList")

  private val actionAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action")

  /**
   * Caches the defaults constructor found by reflection; volatile so other threads see it, and a
   * race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PushFileParam>? = null

  override fun fromJson(reader: JsonReader): PushFileParam {
    // Bit 2 matches action, the third constructor parameter; a set bit tells the constructor to
    // use its default.
    var mask0 = -1
    var files: List<PushFileDetail>? = null
    var deviceIdList: List<String>? = null
    var action: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          files = filesAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("files", "files", reader)
        }
        1 -> {
          deviceIdList = deviceIdListAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("deviceIdList", "device_ids", reader)
        }
        2 -> {
          action = actionAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("action", "action", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Example: without action the mask stays -1, so the reflective path passes null for action
    // with bit 2 set and the value becomes push; with action the mask is 0xfffffffb and the direct
    // path runs.
    if (mask0 == 0xfffffffb.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PushFileParam(
          files = files ?: throw MoshiUtil.missingProperty("files", "files", reader),
          deviceIdList = deviceIdList ?: throw MoshiUtil.missingProperty("deviceIdList", "device_ids", reader),
          action = action!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor = this.constructorRef ?:
          PushFileParam::class.java.getDeclaredConstructor(List::class.java,
          List::class.java, String::class.java, Integer.TYPE, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
           this.constructorRef = it }
      return localConstructor.newInstance(
          files ?: throw MoshiUtil.missingProperty("files", "files", reader),
          deviceIdList ?: throw MoshiUtil.missingProperty("deviceIdList", "device_ids", reader),
          action,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: PushFileParam?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("files")
    filesAdapter.toJson(writer, value.files)
    writer.name("device_ids")
    deviceIdListAdapter.toJson(writer, value.deviceIdList)
    writer.name("action")
    actionAdapter.toJson(writer, value.action)
    writer.endObject()
  }

  /**
   * Capacity 35 is 21 + 13 + 1.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("PushFileParam").append(')') }
}
