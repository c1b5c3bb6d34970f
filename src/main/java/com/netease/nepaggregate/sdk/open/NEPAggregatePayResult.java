/*
 * Carries one payment outcome: the channel, a unified PayCode, the channel's own numeric code and
 * description, and an optional memo and error log. Instances come only from the makeResult
 * factories, and the setters return this so they can be chained.
 */
package com.netease.nepaggregate.sdk.open;

import androidx.annotation.Keep;

public class NEPAggregatePayResult {

    @Keep
    public Channel channel;
    @Keep
    public PayCode code;
    @Keep
    public int channelCode;
    @Keep
    public String channelDesc;
    @Keep
    public String errorLog;
    @Keep
    public String channelMemo;

    private NEPAggregatePayResult(PayCode payCode, Channel channel, int channelCode, String channelDesc) {
        this.channel = channel;
        this.code = payCode;
        this.channelCode = channelCode;
        this.channelDesc = channelDesc;
    }

    public static NEPAggregatePayResult makeResult(PayCode code, Channel channel) {
        // Without a channel code this form uses -1 and takes the text from the PayCode; for
        // example, UNKNOWN gives channelCode -1 and channelDesc "结果未知".
        return new NEPAggregatePayResult(code, channel, -1, code.getPayDesc());
    }

    public static NEPAggregatePayResult makeResult(PayCode code, Channel channel, int channelCode) {
        // Here channelDesc stays null; the PayCode's own description is not copied in.
        return new NEPAggregatePayResult(code, channel, channelCode, null);
    }

    public static NEPAggregatePayResult makeResult(PayCode code, Channel channel, int channelCode, String channelDesc) {
        return new NEPAggregatePayResult(code, channel, channelCode, channelDesc);
    }

    public NEPAggregatePayResult setChannelMemo(String channelMemo) {
        this.channelMemo = channelMemo;
        return this;
    }

    /**
     * Protected, so it is reachable within this package (NEPAggregatePay uses it) or from
     * subclasses.
     */
    protected NEPAggregatePayResult setErrorLog(String log) {
        this.errorLog = log;
        return this;
    }

    public enum Channel {
        @Keep
        CHANNEL_NOT_SUPPORT(-1),
        @Keep
        CHANNEL_WX(1),
        @Keep
        CHANNEL_ALIPAY(2),
        @Keep
        CHANNEL_EPAY(3),
        @Keep
        CHANNEL_ANDROIDPAY(4),
        @Keep
        CHANNEL_UNION(5);

        private int code;

        Channel(int code) {
            this.code = code;
        }

        /**
         * Maps by literal numbers that match the constructor codes. A new constant needs its own
         * case here, or it maps to CHANNEL_NOT_SUPPORT, as any unknown number such as 0 or 6 does.
         */
        static Channel codeToValue(int channelCode) {
            switch (channelCode) {
                case 1:
                    return CHANNEL_WX;
                case 2:
                    return CHANNEL_ALIPAY;
                case 3:
                    return CHANNEL_EPAY;
                case 4:
                    return CHANNEL_ANDROIDPAY;
                case 5:
                    return CHANNEL_UNION;
                default:
                    return CHANNEL_NOT_SUPPORT;
            }
        }
    }

    @Keep
    public enum PayCode {
        /**
         * 2000 is the only success code; 4001 to 4008 cover failures, cancellation and the unknown
         * outcome.
         */
        SUCCESS(2000, "支付成功"),
        ERROR_JSON(4001, "json数据解析失败"),
        ERROR_PARAMETER(4002, "参数错误"),
        ERROR_CHANNEL(4003, "错误支付方式"),
        FAIL_CANCEL(4004, "取消支付"),
        ERROR_FAIL(4005, "支付失败"),
        ERROR_WX_NOT_INSTALL(4006, "微信未安装"),
        ERROR_WX_NOT_SUPPORT_PAY(4007, "微信版本不支持"),
        UNKNOWN(4008, "结果未知");
        private int payCode;
        private String payDesc;

        PayCode(int payCode, String payDesc) {
            this.payCode = payCode;
            this.payDesc = payDesc;
        }

        public int getPayCode() {
            return payCode;
        }

        public String getPayDesc() {
            return payDesc;
        }
    }


}
