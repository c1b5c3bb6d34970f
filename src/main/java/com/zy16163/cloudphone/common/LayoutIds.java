/*
 * Aliases the layout of the keyboard and mouse mode menu, whose item ids ViewIds lists.
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * Layout resource of the keyboard and mouse mode menu.
 */
public final class LayoutIds {
    public static final int menu_keyboard_mouse_mode = R.layout.menu_keyboard_mouse_mode;
}
