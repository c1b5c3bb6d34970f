/*
 * Lists the virtual input modes: mouse control or key mapping.
 */
package com.quavino.gaming.core.input.mobile.virtual

enum class VirtualInputMode {
    MOUSE,

    /**
     * 按键映射
     */
    KEY_MAPPING,
}
