/*
 * Aliases the ic_delete drawable resource id as icon_delete.
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * Icon of the file manager delete action.
 */
public final class DrawableRes {
    public static final int icon_delete = R.drawable.ic_delete;
}
