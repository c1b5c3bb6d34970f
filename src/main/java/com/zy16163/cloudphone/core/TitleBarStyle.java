/*
 * An R.style ID, usable as the style argument of TitleBar.setStyle.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Title bar style of the batch app control screen.
 */
public final class TitleBarStyle {
    public static final int batchControl = R.style.TitleBar_BatchControl;
}
