/*
 * One sample of session metrics, delivered through IGamingView.OnStatsCallback.
 */
package com.quavino.gaming.api;

/**
 * 会话的一次运行状态采样。
 */
public class NStateData {
    /** 码率。 */
    public long bitrate;
    /** 丢包率。 */
    public double lostRate;
    /** 延迟（毫秒）。 */
    public long delayMs;
    /** 输出帧率。 */
    public int fpsOutput;
    public String regionName;
    /** 开发模式下的调试信息。 */
    public String info;
}
