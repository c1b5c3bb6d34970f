/*
 * Holds one shared R.color id for primary text, which callers resolve before use.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Shared text colour.
 */
public final class CommonColors {
    public static final int textPrimary = R.color.text_primary;
}
