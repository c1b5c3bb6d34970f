package com.quavino.gaming.core.input.mobile.virtual.rs_next

/**
 * Mode values are single bits kept below bit 4, so flags added in notifyMode never overlap them.
 */
object RsDragV3Mode {

    /** 隐藏 - 关闭状态 */
    const val MODE_HIDE = 0

    /** 键盘模式 - SCENE */
    const val MODE_SCENE_KEYBOARD = 1

    /** 点选模式 - SCENE */
    const val MODE_SCENE_MOUSE = 2

    /** 点选模式 - MOUSE */
    const val MODE_MOUSE = 4

    /** 点选模式 - MOUSE DRAG */
    const val MODE_MOUSE_DRAG = 8


}
