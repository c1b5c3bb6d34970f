/*
 * Event value for the app moving to foreground or background, with an optional component; toString
 * gives "TYPE,className", or "TYPE,null" when the component is unset.
 */
package com.zy16163.cloudphone.lifecycle

import android.content.ComponentName

class LifecycleEvent(val type: EventType) {

    enum class EventType {
        APP_FOREGROUND, APP_BACKGROUND
    }

    var component: ComponentName? = null

    override fun toString(): String {
        return (StringBuilder(type.name).apply {
            append(",")
            append(component?.className)
        }).toString()
    }
}
