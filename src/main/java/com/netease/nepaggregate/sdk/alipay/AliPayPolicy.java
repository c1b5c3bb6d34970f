/*
 * Answers startPay synchronously through the callback with the same failure code every time; only
 * the description depends on an installed-package check.
 */
package com.netease.nepaggregate.sdk.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;
import com.netease.nepaggregate.sdk.pay.PayPolicy;

/**
 * Alipay channel. Handing an order to the Alipay app is billing, so this build never does it: the
 * order always comes back unpaid, with Alipay's "order not paid" status (4000) and a description
 * saying whether the Alipay app is installed at all.
 */
public class AliPayPolicy implements PayPolicy {
    /**
     * Only looked up through PackageManager, never launched.
     */
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final int RESULT_ORDER_NOT_PAID = 4000;

    public AliPayPolicy() {
    }

    @Override
    public void startPay(Activity activity, String payInfo, NEPAggregatePayCallback callback) {
        // The check runs on every call, so installing or removing the app between calls changes
        // the description.
        String desc = isAlipayInstalled(activity) ? "订单未支付" : "支付宝未安装";
        callback.onResult(NEPAggregatePayResult.makeResult(NEPAggregatePayResult.PayCode.ERROR_FAIL,
                NEPAggregatePayResult.Channel.CHANNEL_ALIPAY, RESULT_ORDER_NOT_PAID, desc));
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is read as not
     * installed; flags 0 request no extra package details.
     */
    private static boolean isAlipayInstalled(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
