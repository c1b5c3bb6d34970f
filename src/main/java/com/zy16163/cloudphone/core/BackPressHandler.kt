package com.zy16163.cloudphone.core

/**
 * A screen part that may handle the back key before its activity does.
 */
interface BackPressHandler {
    /** Returns true when the back press was handled here. */
    fun onBackPressed(): Boolean
}
