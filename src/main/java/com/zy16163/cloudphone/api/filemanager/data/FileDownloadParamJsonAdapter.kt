/*
 * Converts FileDownloadParam to and from a JSON object with snake_case keys, using three delegate
 * adapters taken from the Moshi instance when the adapter is built. Reading fills ten locals and
 * records in a bitmask which keys appeared. When every key was present it calls the constructor
 * directly. Otherwise it uses a cached reflective constructor that takes the mask, so absent
 * parameters fall back to their declared defaults. Writing emits the ten keys in a fixed order.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class FileDownloadParamJsonAdapter(moshi: Moshi) : JsonAdapter<FileDownloadParam>() {

    /**
     * The position of each name here is the index selectName returns and also the bit cleared for
     * that field, so reordering this list means changing the when branches and the masks together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "file_name", "download_url", "file_hash", "mime_type",
        "video_duration", "package_name", "app_name", "version_name",
        "app_icon", "size")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "fileName")

    /**
     * Boxed Long type, so a JSON null for video_duration gives null instead of failing; size uses
     * the primitive adapter below.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType, emptySet(), "duration")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "size")

    @Volatile
    private var constructorRef: Constructor<FileDownloadParam>? = null

    override fun fromJson(reader: JsonReader): FileDownloadParam {
        var localFileName: String? = null
        var localDownloadUrl: String? = null
        var localFileHash: String? = null
        var localMimeType: String? = null
        var localDuration: Long? = null
        var localPackageName: String? = null
        var localAppName: String? = null
        var localVersionName: String? = null
        var localIconUrl: String? = null
        var localSize: Long = 0L

        reader.beginObject()
        // Starts with every bit set; reading option n clears bit n, so the bits left set mark
        // parameters the JSON never supplied. An explicit JSON null still clears its bit, so the
        // constructor gets null rather than the default, and a repeated key just overwrites the
        // earlier value.
        var bitfield = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    localFileName = stringAdapter.fromJson(reader)
                    bitfield = bitfield and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    localDownloadUrl = stringAdapter.fromJson(reader)
                    bitfield = bitfield and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    localFileHash = stringAdapter.fromJson(reader)
                    bitfield = bitfield and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    localMimeType = stringAdapter.fromJson(reader)
                    bitfield = bitfield and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    localDuration = nullableLongAdapter.fromJson(reader)
                    bitfield = bitfield and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    localPackageName = stringAdapter.fromJson(reader)
                    bitfield = bitfield and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    localAppName = stringAdapter.fromJson(reader)
                    bitfield = bitfield and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    localVersionName = stringAdapter.fromJson(reader)
                    bitfield = bitfield and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    localIconUrl = stringAdapter.fromJson(reader)
                    bitfield = bitfield and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    // size must be a number: a JSON null makes the delegate return null, which
                    // becomes a JsonDataException naming the property and the key.
                    localSize = longAdapter.fromJson(reader)
                        ?: throw MoshiUtil.unexpectedNull("size", "size", reader)
                    bitfield = bitfield and 0xFFFFFDFF.toInt()
                }
                -1 -> {
                    // Names not in options select -1; both the name and its whole value are
                    // consumed so the loop moves on to the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // -1024 is -1 with the low ten bits cleared, meaning all ten keys were seen. For example,
        // JSON holding only size gives -1 and ~0x200 = -513, which falls through to the reflective
        // path.
        if (bitfield == -1024) {
            return FileDownloadParam(
                localFileName, localDownloadUrl, localFileHash, localMimeType,
                localDuration, localPackageName, localAppName, localVersionName,
                localIconUrl, localSize)
        }

        // The parameter list must match the declared constructor types in order, ending with the
        // Int mask and the default-constructor marker; Long::class.java here is the primitive long
        // used for size.
        val constructorRef = constructorRef ?: FileDownloadParam::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, String::class.java,
            Long::class.javaObjectType, String::class.java, String::class.java, String::class.java,
            String::class.java, Long::class.java, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

        // Values for unsupplied fields (null or 0) are passed but not used, since their set bits
        // tell the constructor to apply the defaults instead.
        return constructorRef.newInstance(
            localFileName, localDownloadUrl, localFileHash, localMimeType,
            localDuration, localPackageName, localAppName, localVersionName,
            localIconUrl, localSize, bitfield, null)
    }

    /**
     * Null properties are handed to the delegates rather than skipped; whether those pairs show up
     * in the output follows the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: FileDownloadParam?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("file_name")
        stringAdapter.toJson(writer, value.fileName)

        writer.name("download_url")
        stringAdapter.toJson(writer, value.downloadUrl)

        writer.name("file_hash")
        stringAdapter.toJson(writer, value.fileHash)

        writer.name("mime_type")
        stringAdapter.toJson(writer, value.fileMimeType)

        writer.name("video_duration")
        nullableLongAdapter.toJson(writer, value.duration)

        writer.name("package_name")
        stringAdapter.toJson(writer, value.packageName)

        writer.name("app_name")
        stringAdapter.toJson(writer, value.appLabel)

        writer.name("version_name")
        stringAdapter.toJson(writer, value.versionName)

        writer.name("app_icon")
        stringAdapter.toJson(writer, value.iconUrl)

        writer.name("size")
        longAdapter.toJson(writer, value.size)

        writer.endObject()
    }

    /**
     * 39 is the exact length of the produced text.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("FileDownloadParam").append(')')
    }
}
