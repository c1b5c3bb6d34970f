/*
 * Decodes and encodes FileResponse through four delegate adapters: strings, a non-null long for
 * size, a nullable Int for status and a nullable long for video_duration. fromJson reads keys in
 * any order into ten locals and clears one bit of mask0 per key, based on its position in options.
 * If all ten were seen it calls the constructor directly; otherwise it builds the object through a
 * reflective constructor, cached in constructorRef, that applies declared defaults to the missing
 * fields. toJson writes the ten keys in options order.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class FileResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FileResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "file_name", "app_icon", "version_name", "size",
        "status", "video_duration", "mime_type",
        "package_name", "app_name", "download_url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "fileName")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "fileSize")

    /**
     * Boxed Int, so status may be absent or JSON null and stays null.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "status")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(), "duration")

    @Volatile
    private var constructorRef: Constructor<FileResponse>? = null

    override fun fromJson(reader: JsonReader): FileResponse {
        var fileName: String? = null
        var iconPath: String? = null
        var versionName: String? = null
        var fileSize: Long = 0L
        var status: Int? = null
        var duration: Long? = null
        var mimeType: String? = null
        var packageName: String? = null
        var appName: String? = null
        var fileUrl: String? = null

        reader.beginObject()
        // Example: {"file_name":"a.apk","size":10} clears bits 0 and 3, giving -1 - 1 - 8 = -10.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    fileName = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    iconPath = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    versionName = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    // A present but null size fails with a JsonDataException naming property
                    // fileSize and key size; an absent size simply keeps its default.
                    fileSize = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("fileSize",
                        "size", reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    status = integerAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    duration = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    mimeType = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    packageName = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    appName = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    fileUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1024 has only the low ten bits clear, one per key, so only a fully populated object
        // takes this path; the -10 from the example above goes on to reflection.
        if (mask0 == -1024) {
            return FileResponse(fileName, iconPath, versionName, fileSize, status, duration,
                mimeType,
                packageName, appName, fileUrl)
        }
        // Types must line up with the ten parameters in order: fileSize as a primitive long,
        // status and duration boxed, then the Int mask and the marker class Kotlin appends to
        // default-argument constructors.
        val localConstructor: Constructor<FileResponse> = this.constructorRef ?:
        FileResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, Long::class.javaPrimitiveType, Int::class.javaObjectType,
            Long::class.javaObjectType, String::class.java, String::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // For the -10 example, the set bits make the constructor substitute defaults for the eight
        // missing fields, so the nulls passed in their place are not used.
        return localConstructor.newInstance(fileName, iconPath, versionName, fileSize, status,
            duration, mimeType, packageName, appName, fileUrl, mask0, null)
    }

    /**
     * Only a non-null FileResponse is accepted; each property, null or not, is forwarded to its
     * delegate, and whether null pairs appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: FileResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("file_name")
        stringAdapter.toJson(writer, value_.fileName)
        writer.name("app_icon")
        stringAdapter.toJson(writer, value_.iconPath)
        writer.name("version_name")
        stringAdapter.toJson(writer, value_.versionName)
        writer.name("size")
        longAdapter.toJson(writer, value_.fileSize)
        writer.name("status")
        integerAdapter.toJson(writer, value_.status)
        writer.name("video_duration")
        nullableLongAdapter.toJson(writer, value_.duration)
        writer.name("mime_type")
        stringAdapter.toJson(writer, value_.mimeType)
        writer.name("package_name")
        stringAdapter.toJson(writer, value_.packageName)
        writer.name("app_name")
        stringAdapter.toJson(writer, value_.appName)
        writer.name("download_url")
        stringAdapter.toJson(writer, value_.fileUrl)
        writer.endObject()
    }

    /**
     * 34 is the exact length of the returned text.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("FileResponse").append(')')
    }
}
