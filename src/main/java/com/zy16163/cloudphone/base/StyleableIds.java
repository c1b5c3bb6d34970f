/*
 * Re-exports the MultiTabView styleable array and its two attribute indices, which index into a
 * TypedArray obtained with that array.
 */
package com.zy16163.cloudphone.base;

import com.zy16163.cloudphone.R;

/**
 * Styleable attributes of MultiTabView.
 */
public final class StyleableIds {
    public static final int[] MultiTabView = R.styleable.MultiTabView;
    public static final int MultiTabView_tabIndicator = R.styleable.MultiTabView_tabIndicator;
    public static final int MultiTabView_tabIndicatorColor = R.styleable.MultiTabView_tabIndicatorColor;
}
