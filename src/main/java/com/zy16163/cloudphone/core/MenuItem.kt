package com.zy16163.cloudphone.core

import androidx.annotation.DrawableRes

/**
 * An entry of a device menu grid: the action id it dispatches, its icon and its label. Icon and
 * label may change while the entry stays in its menu.
 */
class MenuItem(
    val id: String,
    @DrawableRes var iconRes: Int,
    var title: String,
)
