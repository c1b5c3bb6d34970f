// Stand-in of the NetEase Yidun quick-login (one-tap carrier login) SDK: not the SDK itself.
package com.netease.nis.quicklogin.listener;

/** Result of asking the carrier for a login token (the access code the app's server checks). */
public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, String msg);
}
