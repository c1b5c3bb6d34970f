/*
 * Parses a message, scene and platform codes from the data object and decides whether this device
 * shows the toast, in app or in game.
 */
package com.quavino.inner.core.push.data

import android.text.TextUtils
import com.zy16163.cloudphone.core.AppUtil
import org.json.JSONObject

class ResponseToast : Response() {
    companion object {
        const val SCENE_IN_GAME = 0
        const val SCENE_IN_APP = 1
    }

    var msg: String? = null
    /**
     * Defaults to SCENE_IN_GAME, so a missing scene targets the game.
     */
    var scene = 0
    var platform = arrayListOf<Int>()

    override fun fromJson(json: JSONObject): ResponseToast {
        json.optJSONObject("data")?.run {
            msg = optString("msg", null)
            optJSONArray("platforms")?.also {
                if (it.length()>0) {
                    for (index in 0 until it.length()) {
                        platform.add(it.optInt(index, 0))
                    }
                }
            }
            scene = optInt("scene", scene)
        }
        return this
    }

    /**
     * Returns false only when msg is non-empty and the device's platform code appears in the list;
     * for [1,4] and code 7 it returns true.
     */
    fun isInValid(): Boolean {
        if (TextUtils.isEmpty(msg)) return true
        if (platform.isEmpty()) return true
        val code = AppUtil.getPlatformCode()
        for (c in platform) {
            if (code == c) return false
        }
        return true
    }

    fun isToastInApp(): Boolean {
        return scene == SCENE_IN_APP
    }

    fun isToastInGame(): Boolean {
        return scene == SCENE_IN_GAME
    }
}
