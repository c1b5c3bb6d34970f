/*
 * Holds encoder and width values that Gson reads from JSON keys; private setters leave them
 * read-only elsewhere.
 */
package com.quavino.inner.core.push.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GamesPlayingParams : Serializable {
    /**
     * 编码
     */
    @SerializedName("encoder")
    var encoder: String? = null
        private set

    /**
     * 分辨率宽
     */
    @SerializedName("width")
    var width: Int? = null
        private set
}
