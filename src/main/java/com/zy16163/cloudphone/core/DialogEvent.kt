/*
 * Carries a dialog style and a dismissed flag that only goes one way.
 */
package com.zy16163.cloudphone.core

/** A dialog the session asks to show, by style; the session dismisses it when video flows again. */
class DialogEvent(val style: Int) {
    /**
     * Volatile, so a dismiss on one thread is seen by readers on others; nothing resets the flag
     * to false.
     */
    @Volatile
    var dismissed = false
        private set

    fun getMessage(): String = "dialog style $style"

    fun dismiss() {
        dismissed = true
    }
}
