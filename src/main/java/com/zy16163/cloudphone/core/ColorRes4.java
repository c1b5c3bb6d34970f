/*
 * Holds the R.color ids for the button text's two states; callers pick one by whether deleting is
 * allowed.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Text colours of the delete-file button.
 */
public final class ColorRes4 {
    public static final int enabledText = R.color.color_primary;
    public static final int disabledText = R.color.text_hint;
}
