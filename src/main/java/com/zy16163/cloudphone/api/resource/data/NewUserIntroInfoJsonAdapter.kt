/*
 * Converts NewUserIntroInfo to and from JSON with Moshi. fromJson walks the object once, matches
 * each key against options, reads every matched value with one shared String adapter, and builds
 * the result at the end; toJson writes the four keys in a fixed order. Unknown keys are skipped,
 * and a repeated key keeps its last value.
 */
package com.zy16163.cloudphone.api.resource.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NewUserIntroInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NewUserIntroInfo>() {
    /**
     * selectName returns the position in this alphabetical list, so the when branches 0 to 3 in
     * fromJson must stay aligned with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("image", "mobile_type", "name",
            "recharge_type_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "imageUrl")

    /**
     * 38 is the exact length: 21 for "GeneratedJsonAdapter(", 16 for the class name, 1 for ')'.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("NewUserIntroInfo").append(')') }

    override fun fromJson(reader: JsonReader): NewUserIntroInfo {
        var imageUrl: String? = null
        var mobileType: String? = null
        var name: String? = null
        var rechargeTypeId: String? = null
        // Each flag records that its key appeared, even with a JSON null, so only keys present in
        // the input overwrite the new instance's values.
        var imageUrlSet = false
        var mobileTypeSet = false
        var nameSet = false
        var rechargeTypeIdSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    imageUrlSet = true
                }
                1 -> {
                    mobileType = stringAdapter.fromJson(reader)
                    mobileTypeSet = true
                }
                2 -> {
                    name = stringAdapter.fromJson(reader)
                    nameSet = true
                }
                3 -> {
                    rechargeTypeId = stringAdapter.fromJson(reader)
                    rechargeTypeIdSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = NewUserIntroInfo()
        if (imageUrlSet) {
            result.imageUrl = imageUrl
        }
        if (mobileTypeSet) {
            result.mobileType = mobileType
        }
        if (nameSet) {
            result.name = name
        }
        if (rechargeTypeIdSet) {
            result.rechargeTypeId = rechargeTypeId
        }
        return result
    }

    /**
     * A null value throws instead of writing JSON null; null properties go through stringAdapter,
     * and whether they appear in the output depends on the writer's null setting.
     */
    override fun toJson(writer: JsonWriter, value: NewUserIntroInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("image")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("mobile_type")
        stringAdapter.toJson(writer, value.mobileType)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("recharge_type_id")
        stringAdapter.toJson(writer, value.rechargeTypeId)
        writer.endObject()
    }
}
