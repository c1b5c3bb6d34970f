/*
 * Error handler for the game status request: code 1006 triggers a server-side logout, then every
 * error is logged and passed to the optional listener.
 */
package com.zy16163.cloudphone.core

import com.quavino.gaming.api.NAccount
import org.json.JSONObject

internal class GlobalPushErrorCallback(private val listener: ResponseListener?) : ResponseListener {
	override fun onResponse(code: Int, msg: String, obj: JSONObject?) {
		if (code == 1006) {
			NAccount.triggerLogoutByServer();
		}
		Logger2.error("GlobalPush", "get game status, code $code, msg $msg")
        listener?.onResponse(code, msg, obj)
	}
}
