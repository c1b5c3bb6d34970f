/*
 * Converts DeleteFileParam to and from a JSON object with the keys "files" and "action", and hands
 * each value to an adapter obtained from the supplied Moshi. While reading, a bit mask records
 * which optional parameters were present. The object is then built either through the plain
 * constructor or through a reflected default-argument constructor that is cached for later calls.
 * Writing always emits both keys, "files" first.
 */
package com.zy16163.cloudphone.api.filemanager.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class DeleteFileParamJsonAdapter(moshi: Moshi) : JsonAdapter<DeleteFileParam>() {
    /**
     * Order matters here: selectName returns 0 for "files" and 1 for "action", and the when
     * branches in fromJson depend on those indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("files", "action")

    private val listOfDeleteFileDetailAdapter: JsonAdapter<List<DeleteFileDetail>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, DeleteFileDetail::class.java),
            emptySet(), "files")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "action")

    /**
     * Holds the Kotlin default-argument constructor once it has been looked up. It is volatile so
     * that a value stored by one thread is seen by the others, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<DeleteFileParam>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("DeleteFileParam").append(')')
    }

    override fun fromJson(reader: JsonReader): DeleteFileParam {
        var files: List<DeleteFileDetail>? = null
        var action: String? = null
        // Every bit starts set, and reading "action" clears bit value 2, so a present action turns
        // -1 into -3. "files" has no bit, because an absent "files" throws missingProperty
        // instead.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> files = listOfDeleteFileDetailAdapter.fromJson(reader) ?:
                        throw MoshiUtil.unexpectedNull("files", "files", reader)
                1 -> {
                    action = stringAdapter.fromJson(reader) ?:
                            throw MoshiUtil.unexpectedNull("action", "action", reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -3 means every defaulted parameter was supplied. Otherwise the mask is passed on, and
        // each parameter whose bit is still set receives its default.
        if (mask0 == -3) {
            @Suppress("UNCHECKED_CAST")
            return DeleteFileParam(
                files = files ?: throw MoshiUtil.missingProperty("files", "files", reader),
                action = action as String
            )
        } else {
            val localConstructor: Constructor<DeleteFileParam> = this.constructorRef ?:
                DeleteFileParam::class.java.getDeclaredConstructor(List::class.java, String::class.java,
                    Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also {
                 this.constructorRef = it }
            return localConstructor.newInstance(
                files ?: throw MoshiUtil.missingProperty("files", "files", reader),
                action,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: DeleteFileParam?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("files")
        listOfDeleteFileDetailAdapter.toJson(writer, value.files)

        writer.name("action")
        stringAdapter.toJson(writer, value.action)

        writer.endObject()
    }
}
