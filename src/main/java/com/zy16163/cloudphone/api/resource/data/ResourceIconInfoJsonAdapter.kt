/*
 * Converts ResourceIconInfo to and from JSON with Moshi, using one adapter each for String,
 * Boolean and Int values. fromJson reads keys in any order, skips unknown ones and builds the
 * object at the end; toJson writes the five keys in a fixed order. The String fields accept JSON
 * null, while is_read and rank do not.
 */
package com.zy16163.cloudphone.api.resource.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class ResourceIconInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ResourceIconInfo>() {
    /**
     * selectName returns the index in this alphabetical list, and that index is what the when
     * branches 0 to 4 match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "image", "is_read", "link",
            "rank")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isRead")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rank")

    /**
     * 38 = 21 for "GeneratedJsonAdapter(" + 16 for the class name + 1 for ')'.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("ResourceIconInfo").append(')') }

    override fun fromJson(reader: JsonReader): ResourceIconInfo {
        var id: String? = null
        var image: String? = null
        // isRead and rank are nullable locals so that null means the key never appeared, which
        // lets the class defaults stand.
        var isRead: Boolean? = null
        var link: String? = null
        var rank: Int? = null
        // Only the String fields need flags, since for them null is also a legal parsed value.
        var idSet = false
        var imageSet = false
        var linkSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    idSet = true
                }
                1 -> {
                    image = stringAdapter.fromJson(reader)
                    imageSet = true
                }
                // A JSON null for is_read throws JsonDataException naming both the property and
                // the JSON key; rank below is handled the same way.
                2 -> isRead = booleanAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("isRead",
                        "is_read", reader)
                3 -> {
                    link = stringAdapter.fromJson(reader)
                    linkSet = true
                }
                4 -> rank = intAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("rank", "rank",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = ResourceIconInfo()
        if (idSet) {
            result.id = id
        }
        if (imageSet) {
            result.image = image
        }
        // Example: {"rank":3} gives rank 3 and isRead true; {"is_read":false} gives isRead false
        // and rank 0.
        result.isRead = isRead ?: result.isRead
        if (linkSet) {
            result.link = link
        }
        result.rank = rank ?: result.rank
        return result
    }

    override fun toJson(writer: JsonWriter, value: ResourceIconInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("image")
        stringAdapter.toJson(writer, value.image)
        writer.name("is_read")
        booleanAdapter.toJson(writer, value.isRead)
        writer.name("link")
        stringAdapter.toJson(writer, value.link)
        writer.name("rank")
        intAdapter.toJson(writer, value.rank)
        writer.endObject()
    }
}
