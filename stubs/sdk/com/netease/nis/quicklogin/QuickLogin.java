// Stand-in of the NetEase Yidun quick-login (one-tap carrier login) SDK: not the SDK itself.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

/**
 * One-tap login needs a carrier gateway this stand-in cannot reach: it knows no operator and
 * offers no phone number, so every request answers an error (on the main thread) and the app
 * falls back to SMS login.
 */
public final class QuickLogin {
    /** Operator type when the operator is unknown (1 China Mobile, 2 China Telecom, 3 China Unicom). */
    public static final int OPERATOR_UNKNOWN = 5;
    private static final String NOT_SUPPORTED = "当前网络不支持一键登录";
    private static QuickLogin instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private QuickLogin() {
    }

    public static synchronized QuickLogin getInstance() {
        if (instance == null) {
            instance = new QuickLogin();
        }
        return instance;
    }

    public int getOperatorType(Context context) {
        return OPERATOR_UNKNOWN;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        mainHandler.post(() -> listener.onGetMobileNumberError(null, NOT_SUPPORTED));
    }

    public void getToken(QuickLoginTokenListener listener) {
        mainHandler.post(() -> listener.onGetTokenError(null, NOT_SUPPORTED));
    }
}
