/*
 * Three drawable ids, one per pay type, read as static fields without an instance.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Icons of the pay types.
 */
public final class PayIcon {
    public static final int qrcode = R.drawable.ic_pay_qrcode;
    public static final int alipay = R.drawable.ic_pay_alipay;
    public static final int wechat = R.drawable.ic_pay_wechat;
}
