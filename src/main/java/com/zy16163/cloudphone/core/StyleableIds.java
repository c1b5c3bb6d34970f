/*
 * Pass PayBottomView to obtainStyledAttributes and read use_text_count at index
 * PayBottomView_use_text_count of the result.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Styleable attributes of PayBottomView.
 */
public final class StyleableIds {
    public static final int[] PayBottomView = R.styleable.PayBottomView;
    public static final int PayBottomView_use_text_count = R.styleable.PayBottomView_use_text_count;
}
