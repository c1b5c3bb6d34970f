/*
 * Gson-mapped response with the last hang-up time and a last-read flag defaulting to true.
 */
package com.quavino.android.cloudgame.gaming.net

import com.quavino.android.enhance.network.SimpleHttp
import com.google.gson.annotations.SerializedName as JsonKey

class MobileHangUpQuitResp : SimpleHttp.Response() {

    @JsonKey("last_hang_up_time")
    var lastHangUpTime: Int = 0

    @JsonKey("last_read")
    var isLastRead: Boolean = true
}
