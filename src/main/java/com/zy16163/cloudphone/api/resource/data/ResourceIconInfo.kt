/*
 * Describes one resource icon by id, image, link, rank and read state; when read from JSON, a
 * missing is_read leaves it true and a missing rank leaves it 0.
 */
package com.zy16163.cloudphone.api.resource.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
class ResourceIconInfo : Serializable {
    @Json(name = "id")
    var id: String? = null

    /**
     * 小图标
     */
    @Json(name = "image")
    var image: String? = null

    /**
     * 跳转链接
     */
    @Json(name = "link")
    var link: String? = null

    /**
     * 表示图标的级别，可以根据 rank 值丛小到大排列。
     */
    @Json(name = "rank")
    var rank = 0

    /**
     * 图标是否已读，false: 未读，true: 已读
     */
    @Json(name = "is_read")
    var isRead = true
}
