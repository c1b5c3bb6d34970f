/*
 * Aliases the ic_key_delete drawable resource id under the same name.
 */
package com.zy16163.cloudphone.common;

import com.zy16163.cloudphone.R;

/**
 * Icon of the placeholder key.
 */
public final class DrawableIds {
    public static final int ic_key_delete = R.drawable.ic_key_delete;
}
