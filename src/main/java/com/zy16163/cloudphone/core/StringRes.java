/*
 * Maps readable names to R.string IDs for the upload, login, device purchase and recharge screens.
 * Many entries are second names for one resource, so editing that resource's text changes every
 * screen that uses any of its names.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * String resources of the file, login, exchange and purchase screens.
 */
public final class StringRes {
    public static final int no_permission_tip = R.string.no_permission_tip;
    public static final int upload_with_size = R.string.upload_with_size;
    public static final int upload = R.string.upload;
    public static final int select_file_title = R.string.select_file_title;
    /**
     * request_failed and requestFailed below are the same ID, and so is StringRes3.requestFailed.
     */
    public static final int request_failed = R.string.request_failed;
    public static final int all_files_access_title = R.string.all_files_access_title;
    public static final int all_files_access_message = R.string.all_files_access_message;
    public static final int storage_permission_title = R.string.storage_permission_title;
    public static final int storage_permission_message = R.string.storage_permission_message;
    public static final int upload_perform_message = R.string.upload_perform_message;
    public static final int upload_task = R.string.upload_task;
    public static final int upload_channel_name = R.string.upload_channel_name;
    public static final int upload_foreground_channel_desc = R.string.upload_foreground_channel_desc;
    public static final int loginProtocolText = R.string.login_protocol_text;
    /**
     * serviceAgreement, privacyPolicy and childProtection share resources with
     * Strings.common_user_protocol_name and its neighbours. Strings.privacyPolicy is a different
     * resource, privacy_policy.
     */
    public static final int serviceAgreement = R.string.common_user_protocol_name;
    public static final int privacyPolicy = R.string.common_user_privacy_name;
    public static final int childProtection = R.string.common_user_privacy_children_name;
    public static final int contactUs = R.string.login_contact_us;
    public static final int resendCountdown = R.string.sms_resend_countdown;
    public static final int getVerifyCode = R.string.get_verify_code;
    public static final int invalidPhoneNumber = R.string.invalid_phone_number;
    public static final int agreementNotChecked = R.string.account_login_error_need_check_policy;
    public static final int invalidLoginInput = R.string.invalid_login_input;
    public static final int renewTitleFormat = R.string.renew_title_format;
    public static final int noRegion = R.string.no_region;
    public static final int DEVICE_REMAIN_DAYS = R.string.device_remain_days;
    /**
     * Same resource as ToastMessages.outOfStock.
     */
    public static final int stockLimited = R.string.stock_limited;
    public static final int requestFailed = R.string.request_failed;
    public static final int noDeviceHint = R.string.no_device_hint;
    /**
     * deviceChooseHint, deviceNameFormat and deviceCountFormat share their IDs with
     * StringRes3.SELECT_DEVICE, SELECTED_FRONT_FORMAT and SELECTED_COUNT_FORMAT.
     */
    public static final int deviceChooseHint = R.string.select_device;
    public static final int deviceNameFormat = R.string.selected_front_format;
    public static final int deviceCountFormat = R.string.selected_count_format;
    /**
     * These two reuse the login screen's get_verify_code and sms_resend_countdown resources, so a
     * text change there shows here too.
     */
    public static final int deviceTransferMsgGetSmsCode = R.string.get_verify_code;
    public static final int deviceSendMsgCountDown = R.string.sms_resend_countdown;
    /**
     * loadFailed and dataLoadFailed are one resource, load_failed.
     */
    public static final int loadFailed = R.string.load_failed;
    public static final int dataLoadFailed = R.string.load_failed;
    /**
     * Three names for left_time_format; StringRes3.leftTimeFormat is a fourth.
     */
    public static final int alignLeftTimeFormat = R.string.left_time_format;
    public static final int leftTimeLabel = R.string.left_time_format;
    public static final int leftTimeLabelAlt = R.string.left_time_format;
    public static final int ipRemainFormat = R.string.ip_remain_format;
    /**
     * The item_ names alias the same resources as Strings.rechargeHours through
     * rechargePricePerDay, so changing one resource text changes both sets.
     */
    public static final int item_rent_time_single = R.string.recharge_hours;
    public static final int item_rent_time_day = R.string.recharge_days;
    public static final int item_recharge_origin_price = R.string.recharge_origin_price;
    public static final int item_rent_time_hour_price = R.string.recharge_price_per_hour;
    public static final int item_rent_time_day_price = R.string.recharge_price_per_day;
}
