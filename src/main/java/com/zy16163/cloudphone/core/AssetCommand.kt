/*
 * Holds one parsed assist command. parse reads its JSON part and gives null when that is not valid
 * JSON. Each DynamicKey can be turned into the SDK's KeyPosition.
 */
package com.zy16163.cloudphone.core

import com.quavino.gaming.hex.KeyPosition
import org.json.JSONObject

/**
 * The cloud phone's assist command (",asst," + JSON): the game scene it recognised and, for type
 * "KEY", the keys it offers there, in screen percent.
 */
class AssetCommand(
    private val scene: String,
    private val type: String?,
    private val keys: ArrayList<DynamicKey>?
) {
    /** A key of the scene: its name and its box, percent of the screen. */
    data class DynamicKey(
        val name: String,
        val width: Float,
        val height: Float,
        val percentX: Float,
        val percentY: Float
    ) {
        /**
         * Copies only the name and the percent position; width and height are not passed on.
         */
        fun toKeyPosition(): KeyPosition = KeyPosition().apply {
            setName(name)
            setX(percentX)
            setY(percentY)
        }
    }

    fun scene(): String = scene

    fun type(): String? = type

    fun keys(): ArrayList<DynamicKey>? = keys

    companion object {
        /** {"scene", "type", "keys": [{"name", "w", "h", "x", "y"}]}; null when it is not JSON. */
        @JvmStatic
        fun parse(json: String): AssetCommand? = try {
            val o = JSONObject(json)
            // A missing or non-array "keys" gives a null list, not an empty one.
            val array = o.optJSONArray("keys")
            // mapNotNull drops entries that are not objects, and a missing number defaults to 0.
            // So {"name":"A"} gives key A at 0,0 with size 0.
            val keys = array?.let { a ->
                ArrayList((0 until a.length()).mapNotNull { i ->
                    a.optJSONObject(i)?.let {
                        DynamicKey(
                            it.optString("name"), it.optDouble("w", 0.0).toFloat(), it.optDouble("h", 0.0).toFloat(),
                            it.optDouble("x", 0.0).toFloat(), it.optDouble("y", 0.0).toFloat()
                        )
                    }
                })
            }
            // optString gives "" for an absent field, so a missing scene or type becomes an empty
            // string.
            AssetCommand(o.optString("scene"), o.optString("type"), keys)
        } catch (e: org.json.JSONException) {
            // Only JSONException is caught; such input is logged and gives null.
            Logger2.warn("AssetCommand", e)
            null
        }
    }
}
