/*
 * Reads and writes FileInstallParam as a JSON object with a single file_name key. The reader
 * records in a one-bit mask whether the key appeared. With the key present it calls the
 * constructor directly. Otherwise it uses a cached reflective constructor, so fileName takes its
 * declared default.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class FileInstallParamJsonAdapter(moshi: Moshi) : JsonAdapter<FileInstallParam>() {

    private val options: JsonReader.Options = JsonReader.Options.of("file_name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "fileName")

    @Volatile
    private var constructorRef: Constructor<FileInstallParam>? = null

    override fun fromJson(reader: JsonReader): FileInstallParam {
        var localFileName: String? = null

        reader.beginObject()
        // Bit 0 clears when file_name is read, so -2 means it was present; an empty object leaves
        // -1.
        var bitfield = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    localFileName = stringAdapter.fromJson(reader)
                    bitfield = bitfield and 0xFFFFFFFE.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        if (bitfield == -2) {
            return FileInstallParam(localFileName)
        }

        // Signature of the constructor that takes a mask and a marker; it is resolved on first use
        // and cached in constructorRef.
        val constructorRef = constructorRef ?: FileInstallParam::class.java.getDeclaredConstructor(
            String::class.java,
            Int::class.javaPrimitiveType,
            MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }

        // With mask -1, the null passed for fileName is ignored in favor of its default.
        return constructorRef.newInstance(localFileName, bitfield, null)
    }

    override fun toJson(writer: JsonWriter, value: FileInstallParam?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("file_name")
        stringAdapter.toJson(writer, value.fileName)

        writer.endObject()
    }

    /**
     * 38 is the exact length of the resulting text.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("FileInstallParam").append(')')
    }
}
