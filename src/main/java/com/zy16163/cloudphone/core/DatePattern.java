/*
 * Holds the R.string id of the format used for the coupon expiry line.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Format of the coupon expiry line.
 */
public final class DatePattern {
    public static final int expireTimeFormat = R.string.coupon_expire_time;
}
