/*
 * Each constant is the R.string ID named on its right, so callers pass it to getString or setText
 * like any string resource. Where the alias differs from the resource name, search the string
 * files by the resource name.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * String resources of the pay, upgrade, guide and dialog code.
 */
public final class StringIds {
    public static final int bce_pay_success_tips_1 = R.string.bce_pay_success_tips_1;
    public static final int bce_pay_success_tips_2 = R.string.bce_pay_success_tips_2;
    public static final int agreementTip = R.string.pay_dialog_protocol_tip;
    public static final int agreementLink = R.string.pay_protocol_order;
    public static final int channelName = R.string.work_channel_name;
    public static final int sizeFormat = R.string.upgrade_size_format;
    public static final int progressFormat = R.string.upgrade_progress_format;
    public static final int downloadButton = R.string.upgrade_download;
    public static final int installButton = R.string.upgrade_install;
    public static final int forceUpdateButton = R.string.upgrade_force_update;
    public static final int failureFormat = R.string.upgrade_failure_format;
    public static final int statusDefault = R.string.upgrade_status_default;
    /**
     * defaultMessage reads vip_customer_tips, not a generic message resource.
     */
    public static final int defaultMessage = R.string.vip_customer_tips;
    /**
     * These two coupon texts share the acquire and remind naming of the images in TipImageRes.
     */
    public static final int acquireTipText = R.string.coupon_acquire_tip;
    public static final int defaultTipText = R.string.coupon_remind_tip;
    public static final int new_user_intro_title = R.string.new_user_intro_title;
    public static final int new_user_intro_confirm = R.string.new_user_intro_confirm;
    public static final int coupon_expire_time = R.string.coupon_expire_time;
    public static final int ok = R.string.ok;
    /**
     * Same resource as StringRes3.CANCEL.
     */
    public static final int cancel = R.string.cancel_label;
}
