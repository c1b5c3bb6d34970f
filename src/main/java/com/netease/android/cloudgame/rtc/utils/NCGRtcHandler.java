/*
 * Keeps one shared main-thread Handler through which RTC code schedules delayed messages, cancels
 * them by their what code, and routes each delivered message to RtcConfig2's current config.
 */
package com.netease.android.cloudgame.rtc.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zy16163.cloudphone.core.RtcConfig2;

public class NCGRtcHandler {
    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread sent the
     * message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            RtcConfig2.getConfig().handleMessage(msg);
        }
    };

    public static final NCGRtcHandler instance = new NCGRtcHandler();

    private NCGRtcHandler() {

    }

    public enum Msg {
        /**
         * 创建硬件解码器超时
         */
        CHECK_CREATE_MEDIA_CODEC_TIMEOUT,
        /**
         * 提示创建软解
         */
        TOAST_CREATE_SOFTWARE_CODEC,
        /**
         * 创建软解超时
         */
        CHECK_CREATE_MEDIA_CODEC_SOFTWARE_TIMEOUT,
        /**
         * 硬解失败过多
         */
        HW_DECODE_FAIL_TOO_MUCH,
        /**
         * 视频刚开始时硬解失败过多
         */
        HW_OUTPUT_FAIL_TOO_MUCH_FROM_BEGIN,
        /**
         * 视频播放中硬解失败过多
         */
        HW_OUTPUT_FAIL_TOO_MUCH_IN_MIDDLE,
        /**
         * 硬解创建失败
         */
        CREATE_MEDIA_CODEC_FAILED,
    }

    public void cancelMessages(int what) {
        // Drops every pending message with this what code, whatever object it carries.
        handler.removeMessages(what);
    }

    public void sendDelayedMessage(int what, Object obj, long delayMillis) {
        // Message.obtain takes a message from the pool, and the config receives it after
        // delayMillis.
        handler.sendMessageDelayed(Message.obtain(handler, what, obj), delayMillis);
    }
}
