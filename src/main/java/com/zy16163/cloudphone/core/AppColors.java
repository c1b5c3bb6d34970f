/*
 * Points highlight at the color_primary resource, so recolouring that resource changes every
 * highlight.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Highlight colour of the message list.
 */
public final class AppColors {
    public static final int highlight = R.color.color_primary;
}
