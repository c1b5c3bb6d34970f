/*
 * Reads and writes QuestionInfo JSON for Moshi. fromJson maps seven keys by their position in the
 * options table, skips unknown keys, and records which keys are present in a bit mask whose bit n
 * matches option n; the three numeric fields reject an explicit JSON null. When all seven keys
 * were present, the primary constructor is used. Otherwise the reflective defaults constructor,
 * cached after its first lookup, fills in the declared defaults for the missing keys. toJson
 * writes all seven keys in declaration order.
 */
package com.zy16163.cloudphone.api.feedback.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class QuestionInfoJsonAdapter(moshi: Moshi) : JsonAdapter<QuestionInfo>() {
    /**
     * Each name's position here is both the index that selectName returns and the mask bit that
     * its branch clears, so the list, the when branches and the bits must stay in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "question_id",
        "title",
        "content",
        "create_time",
        "update_time",
        "rank",
        "type"
    )
    /**
     * Shared by the four nullable string fields question_id, title, content and type.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "questionId"
    )
    /**
     * Shared by create_time and update_time.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "createTime"
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "rank"
    )
    @Volatile
    private var constructorRef: Constructor<QuestionInfo>? = null

    override fun fromJson(reader: JsonReader): QuestionInfo {
        var questionId: String? = null
        var title: String? = null
        var content: String? = null
        // These are placeholder values. On the primary-constructor path each is overwritten from
        // JSON. On the reflective path an absent key leaves its bit set, so the constructor
        // substitutes the declared default.
        var createTime: Long? = 0L
        var updateTime: Long? = 0L
        var rank: Int? = 0
        var type: String? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    questionId = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    content = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    // A JSON null here raises Moshi's unexpected-null error, naming both the
                    // property and the JSON key, instead of storing null in a primitive field.
                    createTime = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull(
                        "createTime",
                        "create_time",
                        reader
                    )
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    updateTime = longAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull(
                        "updateTime",
                        "update_time",
                        reader
                    )
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    rank = intAdapter.fromJson(reader) ?: throw MoshiUtil.unexpectedNull(
                        "rank",
                        "rank",
                        reader
                    )
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    type = stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 has the low seven bits clear, so it matches only when every key was read. If
        // rank is missing, bit 0x20 stays set, mask0 is 0xffffffa0 and the reflective path runs.
        if (mask0 == 0xffffff80.toInt()) {
            return QuestionInfo(
                questionId = questionId,
                title = title,
                content = content,
                createTime = createTime!!,
                updateTime = updateTime!!,
                rank = rank!!,
                type = type
            )
        } else {
            // The synthetic constructor takes the seven properties in order, then the int mask and
            // a marker parameter, which is passed as null.
            val localConstructor: Constructor<QuestionInfo> =
                this.constructorRef ?: QuestionInfo::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType!!,
                    Long::class.javaPrimitiveType!!,
                    Int::class.javaPrimitiveType!!,
                    String::class.java,
                    Int::class.javaPrimitiveType!!,
                    MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                questionId,
                title,
                content,
                createTime,
                updateTime,
                rank,
                type,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: QuestionInfo?) {
        // Only non-null values are accepted here; to write null, the adapter has to be wrapped
        // with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("question_id")
            stringAdapter.toJson(writer, value_.questionId)
            writer.name("title")
            stringAdapter.toJson(writer, value_.title)
            writer.name("content")
            stringAdapter.toJson(writer, value_.content)
            writer.name("create_time")
            longAdapter.toJson(writer, value_.createTime)
            writer.name("update_time")
            longAdapter.toJson(writer, value_.updateTime)
            writer.name("rank")
            intAdapter.toJson(writer, value_.rank)
            writer.name("type")
            stringAdapter.toJson(writer, value_.type)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return buildString(34) {
            append("GeneratedJsonAdapter(").append("QuestionInfo").append(')')
        }
    }
}
