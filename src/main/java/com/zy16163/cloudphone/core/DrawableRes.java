/*
 * Constant aliases of three R.drawable ids for the purchase screen's top background. Callers pick
 * one by value instead of naming R directly.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Top backgrounds of the purchase screen, one per mobile type.
 */
public final class DrawableRes {
    public static final int topBgFirst = R.drawable.bg_purchase_top_first;
    public static final int topBgSecond = R.drawable.bg_purchase_top_second;
    public static final int topBgDefault = R.drawable.bg_purchase_top_default;
}
