/*
 * Holds an R.color id, not a colour value, so it must be resolved before drawing.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Highlight colour of the QR code pay dialog.
 */
public final class ColorResources {
    public static final int highlightColor = R.color.color_primary;
}
