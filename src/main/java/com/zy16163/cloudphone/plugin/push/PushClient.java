/*
 * Abstracts the push connection that PushService drives: it connects with login data, sends
 * messages and passes incoming ones to registered listeners.
 */
package com.zy16163.cloudphone.plugin.push;

public interface PushClient {


    interface Listener {
        void onMessage(String msg);
    }

    /**
     * 开始连接push服务器
     *
     * @param url 服务器地址
     */
    void connect(final String url, final String uid, final String sid, final String token, final int appVer);

    /**
     * 发送消息
     */
    void send(final String msg);

    /**
     * 停止push
     */
    void stop();

    /**
     * PushService calls this on each keep-alive wake while isRunning returns true, and calls
     * connect instead when it returns false.
     */
    void refresh();

    /**
     * 注册消息监听器
     */
    void registerListener(final Listener listener);

    /**
     * 取消监听器
     */
    void unregisterListener(final Listener listener);

    boolean isRunning();
}
