// Stand-in of the in-game cloud payment module (com.netease.android.cloudgame.cloudpay, not served): not the module itself.
package com.netease.android.cloudgame.cloudpay.api;

/** The module's log sink. */
public interface IMPayLogger {
    void d(String message);

    void d(String tag, Object... objects);

    void fs(String tag, Object... objects);

    void e(String tag, String message, Throwable throwable);

    void i(String tag, String message);

    void s(String tag, Object... objects);

    void e(String message);

    void i(String message);

    void w(String tag, String message);

    void w(String tag, Object... objects);

    void w(String message);

    void e(String tag, Object... objects);
}
