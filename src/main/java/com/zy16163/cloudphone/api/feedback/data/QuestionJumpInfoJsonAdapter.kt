/*
 * Converts QuestionJumpInfo to and from JSON by hand with Moshi's streaming reader and writer.
 * fromJson matches each key against a fixed options list and fills local variables through shared
 * long, string and int adapters. It builds the object only after the whole JSON object has been
 * read. toJson writes all eight keys in the same order through the same adapters.
 */
package com.zy16163.cloudphone.api.feedback.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil

class QuestionJumpInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<QuestionJumpInfo>() {
    /**
     * Order here fixes the index selectName returns, so position 0 is create_time and 7 is
     * update_time; reordering this list means changing the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("create_time", "id", "jump_desc",
            "jump_feedback_game_type", "jump_feedback_game_type_submodule", "question_type", "rank", "update_time")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "createTime")

    /**
     * One nullable String adapter is shared by all five string fields.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "rank")

    override fun fromJson(reader: JsonReader): QuestionJumpInfo {
        // Starting values match the data class defaults, so a key missing from the JSON yields 0
        // or null rather than an error.
        var createTime = 0L
        var id: String? = null
        var jumpDesc: String? = null
        var jumpFeedbackGameType: String? = null
        var jumpFeedbackGameTypeSubmodule: String? = null
        var questionType: String? = null
        var rank = 0
        var updateTime = 0L
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName((options))) {
                // An explicit JSON null for this non-null Long throws via unexpectedNull, unlike a
                // missing key, which keeps 0.
                0 -> {
                    // create_time
                    createTime = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("createTime", "create_time", reader)
                }

                // String fields accept JSON null and simply keep null.
                1 -> id = stringAdapter.fromJson(reader)
                2 -> jumpDesc = stringAdapter.fromJson(reader)
                3 -> jumpFeedbackGameType = stringAdapter.fromJson(reader)
                4 -> jumpFeedbackGameTypeSubmodule = stringAdapter.fromJson(reader)
                5 -> questionType = stringAdapter.fromJson(reader)
                6 -> {
                    // rank
                    rank = intAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("rank", "rank", reader)
                }

                7 -> {
                    // update_time
                    updateTime = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull("updateTime", "update_time", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed so the reader moves past the whole unknown pair and
                    // the next hasNext sees the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every argument is passed explicitly, so the data class defaults are not used here.
        return QuestionJumpInfo(
            createTime = createTime,
            id = id,
            jumpDesc = jumpDesc,
            jumpFeedbackGameType = jumpFeedbackGameType,
            jumpFeedbackGameTypeSubmodule = jumpFeedbackGameTypeSubmodule,
            questionType = questionType,
            rank = rank,
            updateTime = updateTime
        )
    }

    override fun toJson(writer: JsonWriter, value_: QuestionJumpInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options list; nullable string fields are
        // handed to stringAdapter as they are.
        writer.beginObject()
        writer.name("create_time")
        longAdapter.toJson(writer, value_.createTime)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("jump_desc")
        stringAdapter.toJson(writer, value_.jumpDesc)
        writer.name("jump_feedback_game_type")
        stringAdapter.toJson(writer, value_.jumpFeedbackGameType)
        writer.name("jump_feedback_game_type_submodule")
        stringAdapter.toJson(writer, value_.jumpFeedbackGameTypeSubmodule)
        writer.name("question_type")
        stringAdapter.toJson(writer, value_.questionType)
        writer.name("rank")
        intAdapter.toJson(writer, value_.rank)
        writer.name("update_time")
        longAdapter.toJson(writer, value_.updateTime)
        writer.endObject()
    }

    /**
     * Capacity 38 is exactly the length of GeneratedJsonAdapter(QuestionJumpInfo): 21 + 16 + 1
     * characters.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("QuestionJumpInfo").append(')')
    }
}
