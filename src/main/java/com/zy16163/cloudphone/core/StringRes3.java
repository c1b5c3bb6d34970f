/*
 * Names the R.string IDs used by the device list, reboot and restore, IP proxy switch, authorize
 * and transfer screens. The names mix upper, camel and snake case, and many point at one resource,
 * so a text change in a shared resource shows up under every alias.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * String resources of the device screens.
 */
public final class StringRes3 {
    public static final int COOLDOWN_WAIT = R.string.cooldown_wait;
    public static final int REBOOT_TIP = R.string.reboot_tip;
    public static final int REBOOT_SUCCESS = R.string.reboot_success;
    public static final int RESTORE_TIP = R.string.restore_tip;
    public static final int RESTORE_SUCCESS = R.string.restore_success;
    /**
     * The IP proxy switch-off and switch-on texts each come as a title, message and confirm
     * triple; CANCEL is the same ID as StringIds.cancel.
     */
    public static final int SWITCH_OFF_TITLE = R.string.ip_proxy_switch_off_title;
    public static final int SWITCH_OFF_MESSAGE = R.string.ip_proxy_switch_off_message;
    public static final int SWITCH_OFF_CONFIRM = R.string.ip_proxy_switch_off_confirm;
    public static final int CANCEL = R.string.cancel_label;
    public static final int SWITCH_ON_TITLE = R.string.ip_proxy_switch_on_title;
    public static final int SWITCH_ON_MESSAGE = R.string.ip_proxy_switch_on_message;
    public static final int SWITCH_ON_CONFIRM = R.string.ip_proxy_switch_on_confirm;
    public static final int confirmAuthorize = R.string.confirm_authorize;
    public static final int titleAuthorize = R.string.title_authorize;
    public static final int confirmTransfer = R.string.confirm_transfer;
    public static final int titleTransfer = R.string.title_transfer;
    /**
     * selectedCount, selected_count, SELECTED_COUNT and install_selected_count are four names for
     * one resource, selected_count.
     */
    public static final int selectedCount = R.string.selected_count;
    /**
     * SELECT_DEVICE, SELECTED_FRONT_FORMAT and SELECTED_COUNT_FORMAT share IDs with
     * StringRes.deviceChooseHint, deviceNameFormat and deviceCountFormat.
     */
    public static final int SELECT_DEVICE = R.string.select_device;
    public static final int OPERATION_FAILED = R.string.operation_failed;
    public static final int SELECTED_FRONT_FORMAT = R.string.selected_front_format;
    public static final int SELECTED_COUNT_FORMAT = R.string.selected_count_format;
    public static final int TRANSFER_TITLE = R.string.transfer_title;
    /**
     * NO_DEVICE is no_device, a different resource from StringRes.noDeviceHint.
     */
    public static final int NO_DEVICE = R.string.no_device;
    public static final int selected_count = R.string.selected_count;
    public static final int SELECTED_COUNT = R.string.selected_count;
    /**
     * unknown_error is the same ID as StringRes2.unknownError.
     */
    public static final int unknown_error = R.string.unknown_error;
    /**
     * containerStatusTip and device_status_tip both point at device_status_tip.
     */
    public static final int containerStatusTip = R.string.device_status_tip;
    public static final int updateNameTitle = R.string.device_update_name_title;
    public static final int updateNameSuccess = R.string.device_update_name_success;
    public static final int transferRecordTitle = R.string.transfer_record_title;
    /**
     * ALERT reads quick_resetting_alert, despite its general name.
     */
    public static final int ALERT = R.string.quick_resetting_alert;
    public static final int device_expired = R.string.device_expired;
    public static final int device_status_error = R.string.device_status_error;
    public static final int device_status_tip = R.string.device_status_tip;
    public static final int device_status_unknown = R.string.device_status_unknown;
    public static final int transferCountFormat = R.string.transfer_count_format;
    public static final int install_selected_count = R.string.selected_count;
    public static final int device_authorize_result_count = R.string.device_authorize_result_count;
    public static final int device_transfer_result_count = R.string.device_transfer_result_count;
    public static final int refresh_hint = R.string.refresh_hint;
    public static final int backToFirstPageTip = R.string.back_to_first_page_tip;
    public static final int text_current_operation_not_allowed = R.string.text_current_operation_not_allowed;
    /**
     * The proxy-not-bought title and message are separate from the switch dialog texts above.
     */
    public static final int text_proxy_not_buy_title = R.string.text_proxy_not_buy_title;
    public static final int text_proxy_not_buy_message = R.string.text_proxy_not_buy_message;
    public static final int toast_device_id_copied = R.string.toast_device_id_copied;
    public static final int text_container_need_reset = R.string.text_container_need_reset;
    public static final int device_authorize_grant_tips = R.string.device_authorize_grant_tips;
    public static final int device_transfer_grant_tips = R.string.device_transfer_grant_tips;
    public static final int update_failed_and_try_again_later = R.string.update_failed_and_try_again_later;
    /**
     * Five sort labels: expire time and mobile type, each ascending and descending, plus the
     * default order.
     */
    public static final int sortExpireTimeAsc = R.string.sort_expire_time_asc;
    public static final int sortExpireTimeDesc = R.string.sort_expire_time_desc;
    public static final int sortMobileTypeAsc = R.string.sort_mobile_type_asc;
    public static final int sortMobileTypeDesc = R.string.sort_mobile_type_desc;
    public static final int sortDefault = R.string.sort_default;
    /**
     * requestFailed and loadFailed repeat resources also named in StringRes.
     */
    public static final int requestFailed = R.string.request_failed;
    public static final int loadFailed = R.string.load_failed;
    public static final int authorizeCountFormat = R.string.authorize_count_format;
    /**
     * leftTimeFormat is the fourth alias of left_time_format, with three in StringRes.
     */
    public static final int leftTimeFormat = R.string.left_time_format;
    /**
     * orderNoFormat lives only here, not in Strings with the other order formats.
     */
    public static final int orderNoFormat = R.string.order_no_format;
}
