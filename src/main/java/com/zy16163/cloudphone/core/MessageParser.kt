/*
 * Both directions return their input unchanged; token is only stored here for callers to read.
 */
package com.zy16163.cloudphone.core

/**
 * 推送帧的编解码。与服务端之间传的是明文 JSON 文本，收发都原样传递；token 为当前登录的令牌。
 */
class MessageParser {
    var token: String? = null

    /** 收到的帧 -> JSON 文本。 */
    fun parse(text: String): String = text

    /** 要发的 JSON 文本 -> 帧。 */
    fun encode(data: String): String = data
}
