/*
 * Each constant copies the R.id value of the same name; renaming a layout id means changing the
 * matching line here.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View ids of the purchase header.
 */
public final class IdRes {
    public static final int headerPlaceholder = R.id.headerPlaceholder;
    public static final int headerImage = R.id.headerImage;
    public static final int groupBuyingText = R.id.groupBuyingText;
}
