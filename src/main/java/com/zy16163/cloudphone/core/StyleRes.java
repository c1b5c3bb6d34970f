/*
 * Holds R.layout IDs, not styles, so pass them to LayoutInflater.inflate or setContentView.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Layout resources of the purchase screens.
 */
public final class StyleRes {
    public static final int tabHeaderLayout = R.layout.tab_header_layout;
    public static final int purchaseLayout = R.layout.purchase_layout;
    public static final int headerLayout = R.layout.header_layout;
    public static final int item_recharge = R.layout.item_recharge;
}
