/*
 * R.string IDs for pay toasts. outOfStock is the same stock_limited resource as
 * StringRes.stockLimited, so its text is shared with the purchase screen.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Toast texts of the pay dialogs.
 */
public final class ToastMessages {
    public static final int noMediaServer = R.string.toast_no_media_server;
    public static final int outOfStock = R.string.stock_limited;
    public static final int paySuccess = R.string.pay_success;
    /**
     * The wx and qq entries each pair a not-installed text with a not-supported text.
     */
    public static final int wxNotInstalled = R.string.wx_not_installed;
    public static final int wxNotSupportPay = R.string.wx_not_support_pay;
    public static final int qqNotInstalled = R.string.qq_not_installed;
    public static final int qqNotSupportPay = R.string.qq_not_support_pay;
    public static final int payFailed = R.string.pay_failed;
    public static final int qrcodeDecodeFailed = R.string.qrcode_decode_failed;
}
