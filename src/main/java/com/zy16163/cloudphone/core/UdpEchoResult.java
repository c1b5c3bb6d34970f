/*
 * Immutable: both fields are final and set only by the constructor. A lossRate of 0.25 means a
 * quarter of the packets were lost.
 */
package com.zy16163.cloudphone.core;

/** One UDP echo test of an address: the share of packets lost (0..1) and the mean round trip. */
public final class UdpEchoResult {
    private final float lossRate;
    private final long pingMs;

    public UdpEchoResult(float lossRate, long pingMs) {
        this.lossRate = lossRate;
        this.pingMs = pingMs;
    }

    public float getLossRate() {
        return lossRate;
    }

    public long getPingMs() {
        return pingMs;
    }
}
