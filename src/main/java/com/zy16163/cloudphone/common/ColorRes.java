/*
 * Aliases three text roles to colour resources: action bar items to primary text, counts to
 * secondary text, and empty counts to hint text.
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * Text colours of the file manager and feedback screens.
 */
public final class ColorRes {
    public static final int actionbarItemContent = R.color.text_primary;
    public static final int countNormal = R.color.text_secondary;
    public static final int countEmpty = R.color.text_hint;
}
