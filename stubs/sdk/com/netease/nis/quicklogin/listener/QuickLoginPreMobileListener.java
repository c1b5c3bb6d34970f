// Stand-in of the NetEase Yidun quick-login (one-tap carrier login) SDK: not the SDK itself.
package com.netease.nis.quicklogin.listener;

/** Result of prefetching the masked phone number of the SIM in use. */
public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String YDToken, String mobileMaskNumber);

    void onGetMobileNumberError(String YDToken, String msg);
}
