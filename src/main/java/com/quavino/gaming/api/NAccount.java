/*
 * Holds the account the SDK works with. The host copies a logged-in account in with save.
 * triggerLogoutByServer wipes it by saving an empty account before it raises the logged-out error
 * on the main thread.
 */
package com.quavino.gaming.api;

import android.text.TextUtils;

import com.zy16163.cloudphone.BizErrorHandler;
import com.zy16163.cloudphone.common.Encryptor;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.MainThreadDispatcher;

/**
 * SDK 使用的账号：用户 id、登录 token 与加密串，由接入方在登录后 {@link #save} 进来。
 */
public class NAccount {
    /** 服务端登出账号时的错误码。 */
    private static final int CODE_LOGGED_OUT = 1006;

    public String uid;
    public String token;
    public String encrypt;
    public boolean is_deb;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getEncrypt() {
        return encrypt;
    }

    /** 接口请求体的加密器；服务端收发明文 JSON，因此不加密。 */
    public Encryptor buildEncrypt() {
        return new Encryptor(true);
    }

    /**
     * Signed in means both uid and token are non-empty. encrypt plays no part, so an account with
     * only a uid reads as signed out.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    /** 以 account 的内容替换当前账号。 */
    public synchronized void save(NAccount account) {
        uid = account.uid;
        token = account.token;
        encrypt = account.encrypt;
        is_deb = account.is_deb;
    }

    /** 服务端通知账号已登出：清掉 SDK 的账号，由应用退出登录并回到登录页。 */
    public static void triggerLogoutByServer() {
        Logger2.info("NAccount", "logout by server");
        // A fresh NAccount has every field null or false, so isLogin is already false before the
        // error handler runs.
        NApi.getIns().getAccount().save(new NAccount());
        MainThreadDispatcher.INSTANCE.runRunnableOnMainThread(
                () -> BizErrorHandler.INSTANCE.handleBizError(CODE_LOGGED_OUT, ""));
    }
}
