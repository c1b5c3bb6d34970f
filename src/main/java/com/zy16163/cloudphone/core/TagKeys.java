/*
 * An R.id value, usable as the key of View.setTag(int, Object).
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View tag key of the group tag holder.
 */
public final class TagKeys {
    public static final int groupTagHolder = R.id.groupTagHolder;
}
