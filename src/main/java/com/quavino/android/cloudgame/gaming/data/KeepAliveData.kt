/*
 * Gson-mapped HTTP response holding keep_alive_time_left as a Long, zero when absent.
 */
package com.quavino.android.cloudgame.gaming.data

import com.quavino.android.enhance.network.SimpleHttp
import com.google.gson.annotations.SerializedName as JsonKey

class KeepAliveData : SimpleHttp.Response() {
    @JsonKey("keep_alive_time_left")
    var keepAliveTimeLeft = 0L
}
