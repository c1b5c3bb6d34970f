/*
 * Holds one feedback question's jump target read from JSON, with snake_case keys mapped onto these
 * properties; every field has a default, so an absent key leaves zero or null.
 */
package com.zy16163.cloudphone.api.feedback.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi uses the class named QuestionJumpInfoJsonAdapter instead of
 * reflection.
 */
@JsonClass(generateAdapter = true)
data class QuestionJumpInfo(
    /** 创建时间 */
    @Json(name = "create_time") val createTime: Long = 0,
    val id: String? = null,
    /** 跳转描述 */
    @Json(name = "jump_desc") val jumpDesc: String? = null,
    /** 跳转反馈的游戏大类code */
    @Json(name = "jump_feedback_game_type") val jumpFeedbackGameType: String? = null,
    /** 跳转反馈的游戏小类code */
    @Json(name = "jump_feedback_game_type_submodule") val jumpFeedbackGameTypeSubmodule: String? = null,
    /** 反馈问题类型code */
    @Json(name = "question_type") val questionType: String? = null,
    /** 属性排序层级 */
    val rank: Int = 0,
    /** 更新时间 */
    @Json(name = "update_time") val updateTime: Long = 0L,
)
