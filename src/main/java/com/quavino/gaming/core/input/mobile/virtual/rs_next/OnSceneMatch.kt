/*
 * Reports the matched scene, or null when no scene matched.
 */
package com.quavino.gaming.core.input.mobile.virtual.rs_next

interface OnSceneMatch {

    fun onSceneMatch(scene:String?)

}
