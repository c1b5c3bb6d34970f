/*
 * Maps FastShareFile to and from a JSON object with nine snake_case keys. Strings and the nullable
 * duration go through nullable adapters, and size goes through a non-null long adapter, all
 * obtained from the given Moshi. fromJson clears one mask bit for each key it sees. If all nine
 * keys were seen, it calls the constructor directly; otherwise it passes the mask to a cached
 * reflected default-argument constructor, so absent properties get their declared defaults. toJson
 * writes all nine keys in declaration order.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class FastShareFileJsonAdapter(moshi: Moshi) : JsonAdapter<FastShareFile>() {
    /**
     * Positions 0 to 8 match the when branches, the mask bits and the constructor parameter order,
     * so inserting a key means renumbering all three.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("file_name", "mime_type", "video_duration", "app_name",
            "package_name", "app_icon", "version_name", "size", "file_hash")

    /**
     * One instance serves all seven String? properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "fileName")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "duration")

    /**
     * When "size" is present it must be a JSON number; a null there fails instead of falling back
     * to 0.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "size")

    @Volatile
    private var constructorRef: Constructor<FastShareFile>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("FastShareFile").append(')')
    }

    override fun fromJson(reader: JsonReader): FastShareFile {
        var fileName: String? = null
        var mimeType: String? = null
        var duration: Long? = null
        var appName: String? = null
        var packageName: String? = null
        var appIcon: String? = null
        var versionName: String? = null
        // The initial values of absent keys are still passed along, but on the reflective path a
        // set bit makes the constructor ignore them and use the default.
        var size: Long = 0
        var fileHash: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null still clears the bit, so the property is explicitly null, which
                    // here matches its default.
                    fileName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    mimeType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    duration = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    appName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    packageName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    appIcon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    versionName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    size = longAdapter.fromJson(reader) ?: throw
                            MoshiUtil.unexpectedNull("size", "size", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    fileHash = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing the nine low bits 0x1 through 0x100 from -1 leaves -0x200 (-512). Example: JSON
        // without "size" keeps bit 0x80 set, so mask0 is -384, and the reflective path fills size
        // with 0.
        if (mask0 == -0x00000200) {
            @Suppress("UNCHECKED_CAST")
            return FastShareFile(fileName, mimeType, duration, appName, packageName, appIcon,
                versionName, size, fileHash)
        } else {
            // The signature is the nine values (duration boxed, size primitive), then the int mask
            // and the marker type. It is found once and then reused from constructorRef.
            val localConstructor: Constructor<FastShareFile> = this.constructorRef ?:
                FastShareFile::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java,
                    Long::class.javaObjectType, String::class.java, String::class.java,
                    String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, String::class.java,
                    Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
                 this.constructorRef = it }
            return localConstructor.newInstance(
                fileName,
                mimeType,
                duration,
                appName,
                packageName,
                appIcon,
                versionName,
                size,
                fileHash,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: FastShareFile?) {
        // Accepts non-null values only; wrap this adapter with nullSafe() to allow null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null properties are handed to the writer as null, and whether their keys appear depends
        // on the writer's serializeNulls setting.
        writer.name("file_name")
        nullableStringAdapter.toJson(writer, value.fileName)

        writer.name("mime_type")
        nullableStringAdapter.toJson(writer, value.mimeType)

        writer.name("video_duration")
        nullableLongAdapter.toJson(writer, value.duration)

        writer.name("app_name")
        nullableStringAdapter.toJson(writer, value.appName)

        writer.name("package_name")
        nullableStringAdapter.toJson(writer, value.packageName)

        writer.name("app_icon")
        nullableStringAdapter.toJson(writer, value.appIcon)

        writer.name("version_name")
        nullableStringAdapter.toJson(writer, value.versionName)

        writer.name("size")
        longAdapter.toJson(writer, value.size)

        writer.name("file_hash")
        nullableStringAdapter.toJson(writer, value.fileHash)

        writer.endObject()
    }
}
