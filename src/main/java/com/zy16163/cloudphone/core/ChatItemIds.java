/*
 * Aliases R.id values under the same names, so item binding code finds each field through this one
 * class.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View ids of the coupon item.
 */
public final class ChatItemIds {
    public static final int titleId = R.id.titleId;
    public static final int subtitleId = R.id.subtitleId;
    public static final int timeId = R.id.timeId;
    public static final int statusId = R.id.statusId;
    public static final int priceId = R.id.priceId;
    public static final int countId = R.id.countId;
    public static final int contentId = R.id.contentId;
    public static final int nameId = R.id.nameId;
    public static final int leftDividerId = R.id.leftDividerId;
    public static final int rightDividerId = R.id.rightDividerId;
    public static final int avatarId = R.id.avatarId;
}
