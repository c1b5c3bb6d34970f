package com.quavino.gaming.api.handler;

import java.util.HashMap;

/**
 * 接收业务系统回调的信息
 */
public interface IBusinessMessageCallback {
    /**
     * 接收一般业务
     *
     * @param json 业务数据
     */
    void onBusMessage(String json);

    /**
     * 接收快速分享业务
     *
     * @param message 分享的结果信息
     */
    void onShare(String message);

    /**
     * 接收自定义分享业务
     *
     * @param result 分享的结果
     */
    void onShare(HashMap<String, Object> result);

}
