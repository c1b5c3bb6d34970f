/*
 * Reads and writes FilePickerToken as a JSON object with a single "token" field. fromJson uses a
 * bit mask to record which fields were present. If the token was seen, it calls the primary
 * constructor directly. Otherwise it calls the defaults constructor through cached reflection, so
 * the declared default applies.
 */
package com.zy16163.cloudphone.filepicker

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

import java.lang.reflect.Constructor

class FilePickerTokenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FilePickerToken>() {

    private val tokenOption: JsonReader.Options = JsonReader.Options.of("token")

    /**
     * Handles a nullable string, so a JSON null token is read as null and does not cause an error.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "filePickerToken")

    @Volatile
    private var constructorRef: Constructor<FilePickerToken>? = null

    override fun fromJson(reader: JsonReader): FilePickerToken {
        var filePickerToken: String? = null
        // All bits set means no field has been seen yet; clearing bit 0 marks the token as read,
        // which turns -1 into -2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for "token" and -1 for any other key; an unknown key is skipped
            // together with its value.
            when (reader.selectName(tokenOption)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    filePickerToken = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
            }
        }
        reader.endObject()
        // -2 means the token key appeared, so no default is needed and no reflection is used.
        if (mask0 == -2) {
            return FilePickerToken(
                filePickerToken = filePickerToken
            )
        }
        // Looked up once and then cached; the int argument is the mask telling Kotlin which
        // parameters take their defaults, and the marker slot is passed as null.
        val localConstructor: Constructor<FilePickerToken> = this.constructorRef ?:
            FilePickerToken::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            filePickerToken,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: FilePickerToken?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.filePickerToken)
        writer.endObject()
    }

    /**
     * Capacity 37 is enough for the fixed text, so the builder does not need to grow.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("FilePickerToken").append(')')
    }
}
