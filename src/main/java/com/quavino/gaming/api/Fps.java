/*
 * Maps the session frame-rate string to frames per second. Only "high" or "60" count as high and
 * give 60; anything else, null included, gives 30.
 */
package com.quavino.gaming.api;

/**
 * 会话帧率的取值："30" 为 30 帧，"high"（或 "60"）为高帧率。
 */
public final class Fps {
    private Fps() {
    }

    public static boolean isHighFps(String fps) {
        return "high".equals(fps) || "60".equals(fps);
    }

    /** 帧率值对应的每秒帧数。 */
    public static int FpsToInt(String fps) {
        return isHighFps(fps) ? 60 : 30;
    }
}
