/*
 * Holds the popup background drawable id; both constants point to the same resource, bg_popup.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Popup background.
 */
public final class PopupBackground {
    public static final int BACKGROUND = R.drawable.bg_popup;
    public static final int deviceGroup = R.drawable.bg_popup;
}
