/*
 * Tag keys come from R.id because View.setTag(int, Object) accepts only application resource ids
 * as keys.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View tag keys of the click helpers.
 */
public final class ViewTags {
    public static final int tagClickTime = R.id.tagClickTime;
    public static final int tagClickCount = R.id.tagClickCount;
}
