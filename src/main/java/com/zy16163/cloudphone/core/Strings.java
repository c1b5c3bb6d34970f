/*
 * Holds R.string IDs for the mine, settings, about, order history and recharge screens. Several
 * are second names for one resource, and several resources are also reached through StringRes.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * String resources of the mine, setting, exchange and order screens.
 */
public final class Strings {
    public static final int exchange_renew = R.string.exchange_renew;
    public static final int settingTitle = R.string.setting_title;
    public static final int checkUpgrade = R.string.check_upgrade;
    public static final int noUpgradeAvailable = R.string.no_upgrade_available;
    /**
     * aboutUs and about_us_title are one resource; more and more_title likewise.
     */
    public static final int aboutUs = R.string.about_us;
    /**
     * userAgreement is user_agreement, not the common_user_protocol_name used by
     * StringRes.serviceAgreement.
     */
    public static final int userAgreement = R.string.user_agreement;
    /**
     * privacyPolicy reads privacy_policy, a different resource from common_user_privacy_name below
     * and from StringRes.privacyPolicy.
     */
    public static final int privacyPolicy = R.string.privacy_policy;
    public static final int account = R.string.account_and_security;
    public static final int sdkDownload = R.string.sdk_download;
    public static final int more = R.string.more;
    public static final int logout = R.string.logout;
    public static final int logoutConfirm = R.string.logout_confirm;
    public static final int history_order_title = R.string.history_order_title;
    public static final int about_us_title = R.string.about_us;
    public static final int common_user_privacy_name = R.string.common_user_privacy_name;
    public static final int common_user_protocol_name = R.string.common_user_protocol_name;
    public static final int common_user_privacy_children_name = R.string.common_user_privacy_children_name;
    /**
     * The constant drops the user_ part of its resource name,
     * common_user_third_party_service_list_name.
     */
    public static final int common_third_party_service_list_name = R.string.common_user_third_party_service_list_name;
    public static final int about_us_version = R.string.about_us_version;
    public static final int social_group_text = R.string.social_group_text;
    public static final int copy_success = R.string.copy_success;
    public static final int more_title = R.string.more;
    public static final int account_delete_title = R.string.account_delete_title;
    /**
     * Order amount, hours and days formats; the recharge entries after them are the same IDs as
     * the item_ names in StringRes.
     */
    public static final int amountFormat = R.string.order_amount_format;
    public static final int hoursFormat = R.string.order_hours_format;
    public static final int daysFormat = R.string.order_days_format;
    public static final int rechargeHours = R.string.recharge_hours;
    public static final int rechargeDays = R.string.recharge_days;
    public static final int rechargeOriginPrice = R.string.recharge_origin_price;
    public static final int rechargePricePerHour = R.string.recharge_price_per_hour;
    public static final int rechargePricePerDay = R.string.recharge_price_per_day;
}
