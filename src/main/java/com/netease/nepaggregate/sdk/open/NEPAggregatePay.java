/*
 * Starts a payment on one of several channels and reports its outcome through a single result
 * path. Each pay method registers this instance as the current task in the shared
 * NEPAggregatePayContext and stores the caller's callback. It then builds a PayPolicy for the
 * channel and hands it the order data plus the context's exitCallback. The EPay and
 * UnionPay/Android Pay policies are found by class name at run time; the Alipay and WeChat
 * policies are referenced directly. Any exception while building or starting a policy becomes an
 * ERROR_FAIL result for that channel, sent through the same exitCallback, and exit passes non-null
 * results on to the stored callback.
 */
package com.netease.nepaggregate.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.netease.nepaggregate.sdk.EPayDataWrapFactory;
import com.netease.nepaggregate.sdk.NEPAggregatePayContext;
import com.netease.nepaggregate.sdk.alipay.AliPayPolicy;
import com.netease.nepaggregate.sdk.pay.PayPolicy;
import com.netease.nepaggregate.sdk.wxpay.WePayPolicy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NEPAggregatePay {
    private static final String NEPAggregatePay_ERROR = "NEPAggregatePay Error:";
    private static final String METHOD_NAME_QUERY = "query";
    /**
     * Looked up with Class.forName, so if this class is not packaged the call throws and the pay
     * call reports ERROR_FAIL instead of crashing.
     */
    private static final String CLASSNAME_UNION_POLICY = "com.netease.nepaggregate.sdk.unionpay.UPPayPolicy";

    private static final String CLASSNAME_ALI_POLICY = "com.netease.nepaggregate.sdk.alipay.AliPayPolicy";
    private static final String CLASSNAME_WX_POLICY = "com.netease.nepaggregate.sdk.wxpay.WePayPolicy";
    /**
     * Resolved by name in queryAndroidPayInfo; if it is missing, the failure goes to the query
     * callback's onError.
     */
    private static final String CLASSNAME_SE_INFO_QUERY = "com.netease.nepaggregate.sdk.unionpay.SEPayInfoQuery";
    /**
     * Resolved by name in ePay; if it is missing, the result is ERROR_FAIL with CHANNEL_EPAY.
     */
    private static final String CLASSNAME_EPAY_POLICY = "com.netease.nepaggregate.sdk.epay.EpayPolicy";
    /**
     * Replaced by every pay call, so it holds the policy from the most recent call.
     */
    public PayPolicy payPolicy;
    /**
     * Set by each pay method and read by exit, so a later pay call on the same instance redirects
     * results to the newer callback.
     */
    private NEPAggregatePayCallback callback;
    private Activity activity;
    /**
     * One-shot ePay options: the builder methods set them and ePay's finally block resets them, so
     * they apply only to the next ePay call.
     */
    private boolean epayAddCardMode = false;
    private String epaySelectCardId = null;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private ThreadPoolExecutorFactory sharedThreadPoolExecutor;

    @Keep
    public NEPAggregatePay(Activity activity) {
        this.activity = activity;
    }

    public ThreadPoolExecutorFactory getThreadPoolExecutorFactory() {
        return sharedThreadPoolExecutor;
    }

    /**
     * 自定义添加线程池
     */
    public NEPAggregatePay setThreadPoolExecutorFactory(ThreadPoolExecutorFactory factory) {
        this.sharedThreadPoolExecutor = factory;
        return this;
    }

    /**
     * 易联支付，选择添加卡入口
     *
     * @return NEPAggregatePay
     */
    @Keep
    public NEPAggregatePay selectEpayAddCardMode() {
        epayAddCardMode = true;
        return this;
    }

    @Keep
    /**
     * 易联支付，选择已保存卡入口
     */
    public NEPAggregatePay selectEpayCard(String cardId) {
        epaySelectCardId = cardId;
        return this;
    }

    @Keep
    public void ePay(final String prePayJson, final NEPAggregatePayCallback callback, String epayHappayID) {
        // Set before any policy work, so the instance is registered even when construction fails
        // and exceptionCallExit reports through the context.
        NEPAggregatePayContext.getInstance().setCurPayTask(NEPAggregatePay.this);
        this.callback = callback;

        try {
            Class policyClz = Class.forName(CLASSNAME_EPAY_POLICY);
            Constructor constructor = policyClz.getConstructor(String.class);
            //易联happay id
            Object policyObject = constructor.newInstance(epayHappayID);
            payPolicy = (PayPolicy) policyObject;

            // The add-card flag and selected card id are folded into the order JSON here, before
            // the policy sees it.
            String payInfo = EPayDataWrapFactory.wrap(prePayJson, epayAddCardMode, epaySelectCardId);

            payPolicy.startPay(activity, payInfo, NEPAggregatePayContext.getInstance().exitCallback);
        } catch (Exception e) {
            e.printStackTrace();
            exceptionCallExit(e, NEPAggregatePayResult.Channel.CHANNEL_EPAY);
        } finally {
            // Runs on success and on failure. For example, selectEpayAddCardMode().ePay(...)
            // followed by a plain ePay(...) runs the second call without add-card mode.
            epayAddCardMode = false;
            epaySelectCardId = null;
        }
    }

    @Keep
    public void aliPay(String payInfo, NEPAggregatePayCallback callback) {
        NEPAggregatePayContext.getInstance().setCurPayTask(NEPAggregatePay.this);
        this.callback = callback;
        try {
            // The class is linked directly, but the instance is still made through its public
            // no-arg constructor. Anything thrown there or in startPay is reported as
            // CHANNEL_ALIPAY.
            Class policyClz = AliPayPolicy.class;
            Constructor constructor = policyClz.getConstructor();
            Object policyObject = constructor.newInstance();
            payPolicy = (PayPolicy) policyObject;
            payPolicy.startPay(activity, payInfo, NEPAggregatePayContext.getInstance().exitCallback);
        } catch (Exception e) {
            e.printStackTrace();
            exceptionCallExit(e, NEPAggregatePayResult.Channel.CHANNEL_ALIPAY);
        }
    }

    @Keep
    public void wxPay(String payInfo, NEPAggregatePayCallback callback) {
        NEPAggregatePayContext.getInstance().setCurPayTask(NEPAggregatePay.this);
        this.callback = callback;
        try {
            // Same pattern as aliPay; failures are reported as CHANNEL_WX.
            Class policyClz = WePayPolicy.class;
            Constructor constructor = policyClz.getConstructor();
            Object policyObject = constructor.newInstance();
            payPolicy = (PayPolicy) policyObject;
            payPolicy.startPay(activity, payInfo, NEPAggregatePayContext.getInstance().exitCallback);
        } catch (Exception e) {
            e.printStackTrace();
            exceptionCallExit(e, NEPAggregatePayResult.Channel.CHANNEL_WX);
        }
    }

    @Keep
    public void unionPay(String prePayJson, NEPAggregatePayCallback callback) {
        // An empty extension selects UnionPay for error reporting in androidPay.
        androidPay(prePayJson, "", callback);
    }

    /**
     * @param payInfo   订单信息
     * @param extension 当为空时默认为银联支付，tnse为安卓pay相关类型
     * @param callback  回调
     */
    @Keep
    public void androidPay(String payInfo, String extension, NEPAggregatePayCallback callback) {
        NEPAggregatePayContext.getInstance().setCurPayTask(NEPAggregatePay.this);
        this.callback = callback;
        try {
            Class cls = Class.forName(CLASSNAME_UNION_POLICY);
            Constructor constructor = cls.getConstructor(String.class);
            // The extension is passed to the UPPayPolicy constructor unchanged, whether it is
            // empty or not.
            Object policyObject = constructor.newInstance(extension);//tnse 可以为空
            payPolicy = (PayPolicy) policyObject;
            payPolicy.startPay(activity, payInfo, NEPAggregatePayContext.getInstance().exitCallback);
        } catch (Exception e) {
            e.printStackTrace();
            NEPAggregatePayResult.Channel channel = NEPAggregatePayResult.Channel.CHANNEL_ANDROIDPAY;
            // TextUtils.isEmpty also accepts null. So "" or null gives CHANNEL_UNION (5), while
            // any other value, such as "tnse", keeps CHANNEL_ANDROIDPAY (4).
            if (TextUtils.isEmpty(extension)) {
                channel = NEPAggregatePayResult.Channel.CHANNEL_UNION;
            }
            exceptionCallExit(e, channel);
        }
    }

    @Deprecated
    @Keep
    public void queryAndroidPayInfo(QuerySEPayInfoCallback callback) {
        Exception exception = null;
        try {
            Class seInfoQueryClz = Class.forName(CLASSNAME_SE_INFO_QUERY);
            Method method = seInfoQueryClz.getMethod(METHOD_NAME_QUERY, Context.class, QuerySEPayInfoCallback.class);
            // Invoked as a static method (null receiver). On success, results reach the caller
            // only through that method's use of the callback.
            method.invoke(null, activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }
        // Only a reflection or invocation failure reaches here, and only a non-null callback is
        // told. The exception message is not forwarded; the log is just the fixed prefix.
        if (exception != null && null != callback) {
            String log = NEPAggregatePay_ERROR;
            callback.onError(null, null, "errorCode", log);
        }
    }


    /**
     * 拉取支付后触发退出时调用
     */
    public void exit(NEPAggregatePayResult payResult) {
        // A null result is ignored. An exception from the callback, or a NullPointerException if
        // no pay method has stored one yet, is caught and printed rather than passed back to the
        // caller of exit.
        if (payResult != null) {
            try {
                callback.onResult(payResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 支付过程出现异常时进行回调
     *
     * @param e       Exception
     * @param channel Channel
     */
    private void exceptionCallExit(Exception e, NEPAggregatePayResult.Channel channel) {
        // The two-argument factory sets channelCode to -1 and channelDesc to ERROR_FAIL's
        // description.
        NEPAggregatePayResult exResult = NEPAggregatePayResult.makeResult(NEPAggregatePayResult.PayCode.ERROR_FAIL, channel);
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(NEPAggregatePay_ERROR);
        if (null != e) {
            // A null message is appended as the text "null" by StringBuilder, giving
            // "NEPAggregatePay Error:null".
            logBuilder.append(e.getMessage());
        } else {
            logBuilder.append("callExit exception is null");
        }
        exResult.setErrorLog(logBuilder.toString());
        // Goes through the context's exitCallback, the same callback handed to policies, rather
        // than calling exit directly.
        NEPAggregatePayContext.getInstance().exitCallback.onResult(exResult);
    }
}
