/*
 * Re-exports the KeySelectorButton styleable array and the index of its key attribute within the
 * TypedArray it yields.
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * Styleable attributes of KeySelectorButton.
 */
public final class StyleableIds {
    public static final int[] KeySelectorButton = R.styleable.KeySelectorButton;
    public static final int KeySelectorButton_key = R.styleable.KeySelectorButton_key;
}
