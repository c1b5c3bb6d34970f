/*
 * Names three drawable ids from R; ICON_UNCHECKED is the ic_device_disabled drawable.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Icons of the landscape device menu.
 */
public final class IconRes {
    public static final int ARROW_DOWN = R.drawable.ic_arrow_down;
    public static final int ARROW_UP = R.drawable.ic_arrow_up;
    public static final int ICON_UNCHECKED = R.drawable.ic_device_disabled;
}
