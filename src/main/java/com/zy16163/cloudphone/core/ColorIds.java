/*
 * Maps pay panel, link and text colours to resources; TEXT and colorNormal both point at
 * text_secondary.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Colour and background resources of the pay panel, load-more view and upgrade screen.
 */
public final class ColorIds {
    /**
     * This one is a drawable, not a colour.
     */
    public static final int panelBackground = R.drawable.bg_pay_panel;
    public static final int linkColor = R.color.protocol_link;
    public static final int TEXT = R.color.text_secondary;
    public static final int colorError = R.color.text_error;
    public static final int colorNormal = R.color.text_secondary;
}
