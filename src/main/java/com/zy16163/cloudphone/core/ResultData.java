/*
 * Holds one sample of inbound video stats. The package-private fields are filled from inside this
 * package and read through getters. merge works out the bitrate from the previous sample, and
 * isReady tells whether codec and frame size are known yet. Width and height stay strings and are
 * parsed when read, so a bad value reads as 0.
 */
package com.zy16163.cloudphone.core;

/**
 * One sample of the inbound video stats: resolution, frame rates, codec and decoder, bitrate,
 * loss and delays. Ready once the stream has a codec and a frame size.
 */
public class ResultData {
    /** Frame width and height as received, e.g. "1280". */
    public String width = "0";
    /**
     * Parsed on each read; null or non-numeric text reads as 0.
     */
    public String height = "0";
    /** The frame size differs from the previous sample's. */
    public boolean resolutionChanged;
    /**
     * Stays empty until a codec is known, which keeps isReady false.
     */
    String codecName = "";
    String decoderName = "";
    int fpsReceived;
    int fpsDecoded;
    int fpsOutput;
    long bytesReceived;
    long bitrate;
    long packetsLost;
    long packetsReceived;
    long nackCount;
    long currentDelayMs;
    long decodeMs;
    long jitterMs;
    long rttMs;
    /**
     * Milliseconds, as merge divides the difference by 1000 to get seconds.
     */
    double timestamp;

    public boolean isReady() {
        // A size that fails to parse counts as 0 and so also keeps the sample not ready.
        return !codecName.isEmpty() && getWidth() > 0 && getHeight() > 0;
    }

    /** Bits per second since the previous sample, once merged with it. */
    public void merge(ResultData previous) {
        if (previous == null) return;
        // For example, 2000 ms between samples gives 2.0 seconds.
        double seconds = (timestamp - previous.timestamp) / 1000.0;
        // Without a previous sample, when time does not move forward or when the byte count goes
        // down, bitrate keeps its own value.
        if (seconds > 0 && bytesReceived >= previous.bytesReceived) {
            // For example, 250,000 more bytes over 2.0 seconds gives 250,000 × 8 / 2 = 1,000,000
            // bits per second.
            bitrate = (long) ((bytesReceived - previous.bytesReceived) * 8 / seconds);
        }
    }

    public int getWidth() {
        return parse(width);
    }

    public int getHeight() {
        return parse(height);
    }

    /**
     * Returns the same value as getWidth.
     */
    public int getDecodedWidth() {
        return getWidth();
    }

    public int getDecodedHeight() {
        return getHeight();
    }

    public String getCodecName() {
        return codecName;
    }

    public String getDecoderName() {
        return decoderName;
    }

    public int getFpsReceived() {
        return fpsReceived;
    }

    public int getFpsDecoded() {
        return fpsDecoded;
    }

    public int getFpsOutput() {
        return fpsOutput;
    }

    public long getBitrate() {
        return bitrate;
    }

    /** Lost packets in percent of all. */
    public double getPacketLoss() {
        long all = packetsLost + packetsReceived;
        // With no packets at all it returns 0 instead of dividing by zero; 5 lost and 95 received
        // give 5.0.
        return all == 0 ? 0 : packetsLost * 100.0 / all;
    }

    public long getNackCount() {
        return nackCount;
    }

    /** Round trip plus the receiver's delay, in ms. */
    public long getLatency() {
        return rttMs + currentDelayMs;
    }

    public long getCurrentDelay() {
        return currentDelayMs;
    }

    public long getDecodeMs() {
        return decodeMs;
    }

    public long getJitterMs() {
        return jitterMs;
    }

    /** When the sample was taken, ms since the epoch. */
    public double getTimestamp() {
        return timestamp;
    }

    private static int parse(String s) {
        try {
            // parseInt throws NumberFormatException for null as well as for non-numeric text, so
            // both end in 0.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
