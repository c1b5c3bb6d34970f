/*
 * Converts DeviceGroupList to and from a JSON object with the keys "groups" and
 * "my_devices_count". When reading, each key is matched through selectName and its value is handed
 * to one of two nested adapters, which are built once in the constructor. Unknown keys are
 * skipped, then a default DeviceGroupList is built and only the fields found in the JSON are
 * overwritten. When writing, both keys are always emitted in a fixed order.
 */
package com.zy16163.cloudphone.api.device.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil

class DeviceGroupListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeviceGroupList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("groups", "my_devices_count")

  private val groupsAdapter: JsonAdapter<List<DeviceGroupInfo>> =
      moshi.adapter<List<DeviceGroupInfo>>(Types.newParameterizedType(List::class.java,
      DeviceGroupInfo::class.java), emptySet(), "groups")

  private val myDevicesCountAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(),
      "myDevicesCount")

  override fun fromJson(reader: JsonReader): DeviceGroupList {
    var groups: List<DeviceGroupInfo>? = null
    var myDevicesCount: Int? = null
    // This flag tells an explicit JSON null for "groups" apart from a missing key: a present null
    // still overwrites the default, while a missing key leaves it.
    var groups_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          groups = groupsAdapter.fromJson(reader)
          groups_set = true
        }
        // A JSON null for my_devices_count throws unexpectedNull instead of falling back to the
        // default.
        1 -> myDevicesCount = myDevicesCountAdapter.fromJson(reader) ?: throw
            MoshiUtil.unexpectedNull("myDevicesCount", "my_devices_count", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DeviceGroupList().apply {
      if (groups_set) {
        this.groups = groups
      }
      // If the count was missing, the value set by DeviceGroupList() is kept.
      this.myDevicesCount = myDevicesCount ?: this.myDevicesCount
    }
  }

  override fun toJson(writer: JsonWriter, value: DeviceGroupList?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("groups")
    groupsAdapter.toJson(writer, value.groups)
    writer.name("my_devices_count")
    myDevicesCountAdapter.toJson(writer, value.myDevicesCount)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("DeviceGroupList").append(')')
    }
}
