/*
 * NCGVirtualButton is the attribute array for obtainStyledAttributes, and each NCGVirtualButton_
 * constant is an index into the TypedArray that call returns; the index values come from the
 * generated R class.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Styleable attributes of NCGVirtualButton.
 */
public final class Styleable {
    public static final int[] NCGVirtualButton = R.styleable.NCGVirtualButton;
    public static final int NCGVirtualButton_listenEvents = R.styleable.NCGVirtualButton_listenEvents;
    public static final int NCGVirtualButton_keyType = R.styleable.NCGVirtualButton_keyType;
    public static final int NCGVirtualButton_keyName = R.styleable.NCGVirtualButton_keyName;
    public static final int NCGVirtualButton_keyModifier = R.styleable.NCGVirtualButton_keyModifier;
}
