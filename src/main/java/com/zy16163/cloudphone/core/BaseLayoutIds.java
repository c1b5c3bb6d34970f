/*
 * Maps frameItem to the frame_item layout for code that inflates that row.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Layout resource of the frame item.
 */
public final class BaseLayoutIds {
    public static final int frameItem = R.layout.frame_item;
}
