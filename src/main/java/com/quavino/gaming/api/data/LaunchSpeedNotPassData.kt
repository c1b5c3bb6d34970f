/*
 * Serializable holder for the latency, bandwidth score, bandwidth speed and packet loss results of
 * a launch speed check, each kept as a recommended, minimum and real value; every field starts
 * null.
 */
package com.quavino.gaming.api.data

import java.io.Serializable

/**
 * 启动不通过的原因
 */
class LaunchSpeedNotPassData : Serializable {
    // -------------延迟测速字段------------
    var latencyValue //延迟（毫秒）
            : LaunchSpeedValue<Long?>? = null

    // -------------带宽测速字段------------
    var scoreValue //带宽评分
            : LaunchSpeedValue<Long?>? = null
    var bandwidthValue //带宽网速
            : LaunchSpeedValue<Int?>? = null

    // -------------丢包测速字段------------
    var pckLossValue //丢包率（浮点）
            : LaunchSpeedValue<Float?>? = null

    /**
     * Generic triple shared by all four measurements, with T fixing the numeric type of each
     * field.
     */
    class LaunchSpeedValue<T> : Serializable {
        var recommendValue //推荐值
                : T? = null
        var minValue //最小值
                : T? = null
        var realValue //真实值
                : T? = null
    }
}
