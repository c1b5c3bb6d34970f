/*
 * Resolves a WeChat Pay request without handing the order on. It checks whether the WeChat package
 * is installed and reports exactly one result through the callback: a failed, unpaid order with
 * code -1, or a not-installed error.
 */
package com.netease.nepaggregate.sdk.wxpay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;
import com.netease.nepaggregate.sdk.pay.PayPolicy;

/**
 * WeChat Pay channel. Handing an order to WeChat is billing, so this build never does it: without
 * WeChat the result is ERROR_WX_NOT_INSTALL, otherwise the order comes back unpaid (ERROR_FAIL with
 * WeChat's general error code -1).
 */
public class WePayPolicy implements PayPolicy {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final int WX_ERR_COMM = -1;

    public WePayPolicy() {
    }

    @Override
    public void startPay(Activity activity, String payInfo, NEPAggregatePayCallback callback) {
        NEPAggregatePayResult result;
        // An installed WeChat still yields ERROR_FAIL, so callers see the same outcome as an order
        // the user left unpaid.
        if (isWechatInstalled(activity)) {
            result = NEPAggregatePayResult.makeResult(NEPAggregatePayResult.PayCode.ERROR_FAIL,
                    NEPAggregatePayResult.Channel.CHANNEL_WX, WX_ERR_COMM, "订单未支付");
        } else {
            result = NEPAggregatePayResult.makeResult(NEPAggregatePayResult.PayCode.ERROR_WX_NOT_INSTALL,
                    NEPAggregatePayResult.Channel.CHANNEL_WX);
        }
        // The callback runs synchronously on the caller's thread, once for either branch.
        callback.onResult(result);
    }

    private static boolean isWechatInstalled(Activity activity) {
        try {
            // Package lookup with flags 0 succeeds only when the package is installed and visible
            // to this app. Otherwise it throws NameNotFoundException, which reads as not
            // installed.
            activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
