/*
 * Base for quick-login requesters. Subclasses supply the pre-login and token requests. fetchToken
 * sends a GET to url and forwards the outcome to onTokenSuccess or onTokenError, which do nothing
 * unless overridden. useMobileNet chooses which HttpUtil call sends the request.
 */
package com.zy16163.cloudphone.core;

import android.content.Context;

import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public abstract class QuickLoginRequester {
    /**
     * True by default, which selects doGetRequestByMobileNet, the only one of the two paths that
     * receives the context.
     */
    protected boolean useMobileNet = true;

    public abstract void preLoginMobile(final String appId, QuickLoginPreMobileListener listener);

    public abstract void requestToken(final String appId, QuickLoginTokenListener listener);

    public void fetchToken(Context context, final String url, final String appId, QuickLoginTokenListener listener) {
        if (useMobileNet) {
            HttpUtil.doGetRequestByMobileNet(context, url, new HttpUtil.ResponseCallBack() {
                @Override
                public void onSuccess(String response) {
                    onTokenSuccess(response, appId, listener);
                }

                @Override
                public void onError(int code, String errorMsg) {
                    com.netease.nis.quicklogin.c.h.e().d().r(url);
                    QuickLoginRequester.this.onTokenError(code, errorMsg, appId, listener);
                }
            });
        } else {
            HttpUtil.doGetRequestByForm(url, new HttpUtil.ResponseCallBack() {
                @Override
                public void onSuccess(String response) {
                    onTokenSuccess(response, appId, listener);
                }

                @Override
                public void onError(int code, String errorMsg) {
                    com.netease.nis.quicklogin.c.h.e().d().r(url);
                    QuickLoginRequester.this.onTokenError(code, errorMsg, appId, listener);
                }
            });
        }
    }

    /**
     * Both hooks receive appId and listener unchanged from fetchToken, so a subclass can report
     * back to the caller's listener.
     */
    protected void onTokenError(int code, String errorMsg, String appId, QuickLoginTokenListener listener) {

    }

    protected void onTokenSuccess(String response, String appId, QuickLoginTokenListener listener) {

    }
}
