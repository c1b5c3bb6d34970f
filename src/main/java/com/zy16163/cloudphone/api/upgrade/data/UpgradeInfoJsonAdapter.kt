/*
 * Converts UpgradeInfo to and from a JSON object with ten keys. fromJson reads each known key into
 * a local, skips unknown keys, and records in a bit mask which keys were seen. If all ten were
 * seen, it calls the constructor directly. Otherwise it calls Kotlin's default-argument
 * constructor by reflection, and the mask makes absent parameters take their declared defaults.
 * toJson writes all ten keys in options order.
 */
package com.zy16163.cloudphone.api.upgrade.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class UpgradeInfoJsonAdapter(moshi: Moshi) : JsonAdapter<UpgradeInfo>() {
  /**
   * selectName returns an index into this list, and each index matches a when branch and the mask
   * bit 1 shl index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("download_url", "force_update",
      "md5", "size", "create_time", "update_time", "version", "version_name", "tips", "has_upgrade")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "downloadUrl")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "forceUpdate")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "size")

  /**
   * Caches the reflected default-argument constructor. It is volatile so that a reference cached
   * by one thread is visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<UpgradeInfo>? = null

  override fun fromJson(reader: JsonReader): UpgradeInfo {
    // For absent keys these placeholder values are still passed, but the constructor ignores them
    // because the mask selects the defaults.
    var downloadUrl: String? = null
    var forceUpdate: Boolean = false
    var md5: String? = null
    var size: Long = 0L
    var create_time: Long = 0L
    var updateTime: Long = 0L
    var version: Long = 0L
    var versionName: String? = null
    var tips: String? = null
    var hasUpgrade: Boolean = false
    // The mask starts with all bits set, and each key seen clears its bit. For example,
    // download_url clears 0x1 and has_upgrade clears 0x200.
    var _mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          downloadUrl = stringAdapter.fromJson(reader)
          _mask = _mask and 0x1.inv()
        }
        1 -> {
          // A JSON null for a non-null Boolean or Long throws and names the property and its key.
          // A null string is accepted and still clears its bit.
          forceUpdate = booleanAdapter.fromJson(reader) ?:
              throw MoshiUtil.unexpectedNull("forceUpdate", "force_update", reader)
          _mask = _mask and 0x2.inv()
        }
        2 -> {
          md5 = stringAdapter.fromJson(reader)
          _mask = _mask and 0x4.inv()
        }
        3 -> {
          size = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("size", "size", reader)
          _mask = _mask and 0x8.inv()
        }
        4 -> {
          create_time = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("create_time", "create_time", reader)
          _mask = _mask and 0x10.inv()
        }
        5 -> {
          updateTime = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("updateTime", "update_time", reader)
          _mask = _mask and 0x20.inv()
        }
        6 -> {
          version = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("version", "version", reader)
          _mask = _mask and 0x40.inv()
        }
        7 -> {
          versionName = stringAdapter.fromJson(reader)
          _mask = _mask and 0x80.inv()
        }
        8 -> {
          tips = stringAdapter.fromJson(reader)
          _mask = _mask and 0x100.inv()
        }
        9 -> {
          hasUpgrade = booleanAdapter.fromJson(reader) ?:
              throw MoshiUtil.unexpectedNull("hasUpgrade", "has_upgrade", reader)
          _mask = _mask and 0x200.inv()
        }
      }
    }
    reader.endObject()
    // Clearing all ten low bits of -1 leaves 0xfffffc00, so equality means every key was present.
    if (_mask == 0xfffffc00.toInt()) {
      // All parameters present - invoke the constructor directly.
      return UpgradeInfo(
          downloadUrl = downloadUrl,
          forceUpdate = forceUpdate,
          md5 = md5,
          size = size,
          create_time = create_time,
          updateTime = updateTime,
          version = version,
          versionName = versionName,
          tips = tips,
          hasUpgrade = hasUpgrade
      )
    }
    // Looks up the constructor that takes the ten parameter types plus an Int mask and the
    // DefaultConstructorMarker, then reuses it on later calls.
    val localConstructor: Constructor<UpgradeInfo> = this.constructorRef ?:
        UpgradeInfo::class.java.getDeclaredConstructor(String::class.java, Boolean::class.java,
        String::class.java, Long::class.java, Long::class.java, Long::class.java, Long::class.java,
        String::class.java, String::class.java, Boolean::class.java, Int::class.java,
        MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // A set mask bit makes Kotlin use that parameter's default. For example, input with only
    // download_url and has_upgrade gives the mask 0xfffffdfe, so the other eight parameters get
    // defaults. The trailing null fills the marker slot.
    return localConstructor.newInstance(
        downloadUrl,
        forceUpdate,
        md5,
        size,
        create_time,
        updateTime,
        version,
        versionName,
        tips,
        hasUpgrade,
        _mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: UpgradeInfo?) {
    // A null value throws instead of being written as null. Callers that need to write null must
    // wrap this adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("download_url")
    stringAdapter.toJson(writer, value.downloadUrl)
    writer.name("force_update")
    booleanAdapter.toJson(writer, value.forceUpdate)
    writer.name("md5")
    stringAdapter.toJson(writer, value.md5)
    writer.name("size")
    longAdapter.toJson(writer, value.size)
    writer.name("create_time")
    longAdapter.toJson(writer, value.create_time)
    writer.name("update_time")
    longAdapter.toJson(writer, value.updateTime)
    writer.name("version")
    longAdapter.toJson(writer, value.version)
    writer.name("version_name")
    stringAdapter.toJson(writer, value.versionName)
    writer.name("tips")
    stringAdapter.toJson(writer, value.tips)
    writer.name("has_upgrade")
    booleanAdapter.toJson(writer, value.hasUpgrade)
    writer.endObject()
  }

  /**
   * Capacity 33 is the result length: 21 for the prefix, 11 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("UpgradeInfo").append(')')
    }
}
