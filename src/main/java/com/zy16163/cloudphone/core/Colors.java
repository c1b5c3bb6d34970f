/*
 * Gathers resource ids for the mine screens. Despite the class name, only the first five fields
 * are R.color ids; the order backgrounds and the pay icons are R.drawable ids.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Colour and background resources of the mine screens.
 */
public final class Colors {
    public static final int action_bar_text = R.color.text_primary;
    public static final int itemBackground = R.color.item_background;
    public static final int topItemBackground = R.color.item_background;
    public static final int bottomItemBackground = R.color.item_background;
    public static final int item_background = R.color.item_background;
    /**
     * These are drawable ids: use them as a background or an image, and never pass them to a
     * colour lookup.
     */
    public static final int orderFooterBackground = R.drawable.bg_white_8_card;
    public static final int orderMiddleBackground = R.drawable.bg_white_card;
    public static final int payIcon = R.drawable.ic_order_pay;
    public static final int repayIcon = R.drawable.ic_order_renew;
}
