/*
 * Two R.drawable IDs, matching StringIds.acquireTipText and defaultTipText by their acquire and
 * remind names.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Images of the coupon reminder dialog.
 */
public final class TipImageRes {
    public static final int acquireTipImage = R.drawable.img_coupon_acquire;
    public static final int defaultTipImage = R.drawable.img_coupon_remind;
}
