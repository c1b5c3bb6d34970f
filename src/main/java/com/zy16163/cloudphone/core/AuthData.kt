/*
 * Keeps one account's credentials and turns them into the auth frame on demand. matches tells a
 * caller whether a login belongs to the same account.
 */
package com.zy16163.cloudphone.core

import org.json.JSONObject
import java.util.UUID

/**
 * 推送连接的认证帧：toString() 即发给服务端的
 * {"id", "op": "auth", "data": {"user_id", "encrypt", "mode"}}，服务端以 op "result"（req_op "auth"）作答。
 */
class AuthData(private val uid: String?, private val encrypt: String?, private val mode: Int) {

    /** 同一账号（uid 与 encrypt 都相同）。 */
    fun matches(uid: String?, encrypt: String?): Boolean = this.uid == uid && this.encrypt == encrypt

    /**
     * Builds the JSON afresh with a random UUID id, so two calls give frames with different ids.
     */
    override fun toString(): String {
        val data = JSONObject()
            .put("user_id", uid)
            .put("encrypt", encrypt)
            .put("mode", mode)
        return JSONObject()
            .put("id", UUID.randomUUID().toString())
            .put("op", "auth")
            .put("data", data)
            .toString()
    }
}
