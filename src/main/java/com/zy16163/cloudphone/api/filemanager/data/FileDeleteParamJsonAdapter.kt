/*
 * Serializes FileDeleteParam as an object with the single optional key "file_name", using a
 * nullable String adapter from the given Moshi. fromJson records in a mask whether the key
 * appeared, and chooses either the direct constructor or the reflected default constructor based
 * on that.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class FileDeleteParamJsonAdapter(moshi: Moshi) : JsonAdapter<FileDeleteParam>() {
    private val options: JsonReader.Options = JsonReader.Options.of("file_name")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "fileName")

    @Volatile
    private var constructorRef: Constructor<FileDeleteParam>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("FileDeleteParam").append(')')
    }

    override fun fromJson(reader: JsonReader): FileDeleteParam {
        var fileName: String? = null
        // Bit 0x1 is cleared when "file_name" is read, even if its value is null, which gives -2.
        // An empty object {} keeps -1 and goes through the reflected constructor, which applies
        // the default null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    fileName = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == -0x00000002) {
            @Suppress("UNCHECKED_CAST")
            return FileDeleteParam(
                fileName = fileName
            )
        } else {
            // Looked up once with the parameters (String, int mask, marker) and kept in the
            // volatile constructorRef.
            val localConstructor: Constructor<FileDeleteParam> = this.constructorRef ?:
                FileDeleteParam::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
                 this.constructorRef = it }
            return localConstructor.newInstance(
                fileName,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: FileDeleteParam?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The key is written even when the name is null; whether it appears in the output depends
        // on the writer's serializeNulls setting.
        writer.name("file_name")
        stringAdapter.toJson(writer, value.fileName)

        writer.endObject()
    }
}
