package com.quavino.gaming.core.input.mobile.virtual.rs_next

import android.view.View
import com.quavino.gaming.hex.KeyPosition

/**
 * 当前场景可用实例
 **/
class SceneSearchItem(
    val data: KeyPosition,
    val view: View?
)
