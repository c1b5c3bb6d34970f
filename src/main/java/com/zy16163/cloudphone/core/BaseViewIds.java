/*
 * Maps content and select to their R.id values for the frame item.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View ids of the frame item.
 */
public final class BaseViewIds {
    public static final int content = R.id.content;
    public static final int select = R.id.select;
}
