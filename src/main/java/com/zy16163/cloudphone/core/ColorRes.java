/*
 * Aliases colour resources under screen-facing names. Several names share one resource, so editing
 * that resource changes all of them.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Colour resources of the exchange, purchase and device screens.
 */
public final class ColorRes {
    public static final int accent = R.color.color_accent;
    public static final int error = R.color.text_error;
    public static final int primaryText = R.color.text_primary;
    public static final int secondaryText = R.color.text_secondary;
    /**
     * selected and highlightTextColor both map to color_primary.
     */
    public static final int selected = R.color.color_primary;
    /**
     * unselected and secondaryText share text_secondary.
     */
    public static final int unselected = R.color.text_secondary;
    public static final int normalTextColor = R.color.text_primary;
    public static final int hintTextColor = R.color.text_hint;
    public static final int highlightTextColor = R.color.color_primary;
    /**
     * The three mobileType colours and colorPrimary, colorSecondary and colorDefault map pairwise
     * onto theme_1, theme_2 and theme_3.
     */
    public static final int mobileTypePrimaryText = R.color.theme_1;
    public static final int mobileTypeSecondaryText = R.color.theme_2;
    public static final int mobileTypeDefaultText = R.color.theme_3;
    public static final int colorPrimary = R.color.theme_1;
    public static final int colorSecondary = R.color.theme_2;
    public static final int colorDefault = R.color.theme_3;
}
