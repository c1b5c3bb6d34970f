/*
 * Lists the payment outcomes, each pairing a numeric code with a description: 2000 is success,
 * 4001 to 4008 are general failures and the unknown result, and 5001 to 5002 are QQ wallet
 * failures.
 */
package com.zy16163.cloudphone.plugin.pay;

/**
 * 支付结果编码
 */
public enum PayCode {

    //成功
    SUCCESS(2000, "支付成功"),
    //失败
    ERROR_JSON(4001, "json数据解析失败"),
    ERROR_PARAMETER(4002, "参数错误"),
    ERROR_CHANNEL(4003, "错误支付方式"),
    FAIL_CANCEL(4004, "取消支付"),
    ERROR_FAIL(4005, "支付失败"),
    ERROR_WX_NOT_INSTALL(4006, "微信未安装"),
    ERROR_WX_NOT_SUPPORT_PAY(4007, "微信版本不支持"),
    UNKNOWN(4008, "结果未知"),

    //QQ钱包支付
    ERROR_QQ_NOT_INSTALL(5001, "QQ未安装"),
    ERROR_QQ_NOT_SUPPORT_PAY(5002, "QQ版本不支持");

    /**
     * Set only by the constructor and read through the two getters.
     */
    private int payCode;
    private String payDesc;

    PayCode(int payCode, String message) {
        this.payCode = payCode;
        this.payDesc = message;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getPayDesc() {
        return payDesc;
    }
}
