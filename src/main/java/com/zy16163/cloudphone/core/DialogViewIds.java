/*
 * Constant aliases of the generated R.id values for the dialog layout's views. Each field equals
 * its R.id entry, so renaming an id in the layout means changing the matching line here.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View ids of the dialog layout.
 */
public final class DialogViewIds {
    public static final int iconView = R.id.iconView;
    public static final int titleView = R.id.titleView;
    public static final int actionButton = R.id.actionButton;
    public static final int messageView = R.id.messageView;
    public static final int detailView = R.id.detailView;
    public static final int scrollView = R.id.scrollView;
    public static final int footerView = R.id.footerView;
    public static final int hintView = R.id.hintView;
    public static final int bodyContainer = R.id.bodyContainer;
}
