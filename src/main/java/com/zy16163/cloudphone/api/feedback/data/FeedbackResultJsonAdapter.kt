/*
 * Converts FeedbackResult to and from JSON for Moshi without reflecting over its fields. fromJson
 * matches each key against a fixed options table, skips unknown keys, and clears one mask bit for
 * each known key it reads. If both keys were seen it calls the primary constructor; otherwise it
 * calls Kotlin's synthetic defaults constructor, which is looked up once by reflection and cached,
 * so absent fields get their declared defaults. toJson always writes both keys in the same order.
 */
package com.zy16163.cloudphone.api.feedback.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util as MoshiUtil
import java.lang.reflect.Constructor

class FeedbackResultJsonAdapter(moshi: Moshi) : JsonAdapter<FeedbackResult>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("customer_service_user_ids", "feedback_id")
    private val customerServiceUserIdsAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "customerServiceUserIds"
        )
    private val feedbackIdAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "feedbackId")
    /**
     * Cache for the defaults constructor. It is volatile so that a value stored by one thread is
     * seen by the others, and concurrent first calls may each look it up before one is stored.
     */
    @Volatile
    private var constructorRef: Constructor<FeedbackResult>? = null

    override fun fromJson(reader: JsonReader): FeedbackResult {
        var customerServiceUserIds: List<String>? = null
        var feedbackId: String? = null
        // All bits start set. Bit 0 is cleared when customer_service_user_ids is read and bit 1
        // when feedback_id is read; a bit still set later tells the defaults constructor to use
        // that property's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    customerServiceUserIds = customerServiceUserIdsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    feedbackId = feedbackIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
            }
        }
        reader.endObject()
        // Matches only when both low bits are clear. If only feedback_id arrived, mask0 is -1 and
        // not 2, which is 0xfffffffd, so the reflective path runs.
        if (mask0 == 0xfffffffc.toInt()) {
            return FeedbackResult(
                customerServiceUserIds = customerServiceUserIds,
                feedbackId = feedbackId
            )
        } else {
            val localConstructor: Constructor<FeedbackResult> =
                this.constructorRef ?: FeedbackResult::class.java.getDeclaredConstructor(
                    List::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    MoshiUtil.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The fields go first, then the mask, then null for the marker parameter.
            return localConstructor.newInstance(customerServiceUserIds, feedbackId, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: FeedbackResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("customer_service_user_ids")
            customerServiceUserIdsAdapter.toJson(writer, value_.customerServiceUserIds)
            writer.name("feedback_id")
            feedbackIdAdapter.toJson(writer, value_.feedbackId)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("FeedbackResult").append(')')
        }
    }
}
