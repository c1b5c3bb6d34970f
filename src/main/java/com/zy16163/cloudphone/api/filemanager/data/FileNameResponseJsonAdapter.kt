/*
 * Follows the same shape as the FileInstallParam adapter, but for FileNameResponse. A one-key mask
 * decides between the direct constructor call and a cached reflective constructor that applies the
 * default when file_name is missing. Writing passes fileName through the shared string adapter.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class FileNameResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FileNameResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("file_name")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "fileName")
    @Volatile
    private var constructorRef: Constructor<FileNameResponse>? = null

    override fun fromJson(reader: JsonReader): FileNameResponse {
        var fileName: String? = null
        reader.beginObject()
        // -1 until file_name is seen, -2 afterwards, even when its value was JSON null.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    fileName = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFE.toInt()
                }
                -1 -> {
                    reader.skipName()
                    // Unknown keys are dropped together with their values, including nested
                    // objects or arrays.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (mask0 == -2) {
            return FileNameResponse(fileName)
        }
        // Reflection happens only when the key was missing, and the result is kept for later
        // decodes.
        val localConstructor: Constructor<FileNameResponse> = this.constructorRef ?:
        FileNameResponse::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
        return localConstructor.newInstance(fileName, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: FileNameResponse?) {
        // A null top-level value is rejected; callers that want null output must wrap this adapter
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("file_name")
        stringAdapter.toJson(writer, value_.fileName)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("FileNameResponse").append(')')
    }
}
