/*
 * Maps the default tab indicator colour to the app's secondary text colour resource.
 */
package com.zy16163.cloudphone.base;

import com.zy16163.cloudphone.R;

/**
 * Default tab text colour of MultiTabView.
 */
public final class ColorIds {
    public static final int tabIndicatorDefault = R.color.text_secondary;
}
