/*
 * Aliases the item ids of the keyboard and mouse mode menu: the key-mouse and joypad modes with
 * their custom variants, mouse only, the keyboard, custom and mouse shortcuts, and the no-mouse,
 * touch-mouse and move-mouse options.
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * View ids of the keyboard and mouse mode menu.
 */
public final class ViewIds {
    public static final int key_mouse = R.id.key_mouse;
    public static final int key_mouse_custom = R.id.key_mouse_custom;
    public static final int joy_pad = R.id.joy_pad;
    public static final int joy_pad_custom = R.id.joy_pad_custom;
    public static final int only_mouse = R.id.only_mouse;
    public static final int keyboard_shortcut = R.id.keyboard_shortcut;
    public static final int custom_shortcut = R.id.custom_shortcut;
    public static final int no_mouse = R.id.no_mouse;
    public static final int touch_mouse = R.id.touch_mouse;
    public static final int move_mouse = R.id.move_mouse;
    public static final int mouse_shortcut = R.id.mouse_shortcut;
}
