/*
 * Re-exports the VirtualButton styleable array with the indices of its eventEnabled, keyCode,
 * keyName and modifiers attributes, which are read from a TypedArray obtained with that array.
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * Styleable attributes of VirtualButton.
 */
public final class ViewAttrs {
    public static final int[] STYLEABLE_ATTRS = R.styleable.VirtualButton;
    public static final int ATTR_EVENT_ENABLED = R.styleable.VirtualButton_eventEnabled;
    public static final int ATTR_KEY_CODE = R.styleable.VirtualButton_keyCode;
    public static final int ATTR_KEY_NAME = R.styleable.VirtualButton_keyName;
    public static final int ATTR_MODIFIERS = R.styleable.VirtualButton_modifiers;
}
