/*
 * Holds four pressed flags for the D-pad directions; all start false and reset() clears them
 * together.
 */
package com.quavino.gaming.core.input.mobile.virtual

class DPadState {
    var up = false
    var down = false
    var left = false
    var right = false

    fun reset() {
        up = false
        down = false
        left = false
        right = false
    }
}
