/*
 * A pattern, not a full URL: message ID 42 gives /message/42.
 */
package com.zy16163.cloudphone.core

/** 站内信详情页在 H5 域名下的路径（交给 CGService.formatH5Url，%s 为消息 ID）。 */
object AppEnv {
    fun current(): String = "/message/%s"
}
