/*
 * Derives figures from values already stored in a StatsReporter and keeps no state of its own.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.hex.StatsReporter;

/** Network figures of a session's stats reporter. */
public final class NetworkStats {
    private NetworkStats() {
    }

    /**
     * The background download's rate (bytes a second) from its last two progress marks; 0 when
     * nothing is downloading.
     */
    public static long getDownBitrate(StatsReporter reporter) {
        long progress = reporter.getStat(StatsReporter.StatsKey.download_progress);
        long lastProgress = reporter.getStat(StatsReporter.StatsKey.last_download_progress);
        long lastTime = reporter.getStat(StatsReporter.StatsKey.last_download_time);
        long elapsedMs = System.currentTimeMillis() - lastTime;
        // Each of these gives 0: no mark yet, a clock that puts the mark at now or later, or no
        // growth since the mark.
        if (lastTime <= 0 || elapsedMs <= 0 || progress <= lastProgress) return 0;
        // For example, progress of 600,000 with a mark of 100,000 set 2000 ms ago gives 500,000 ×
        // 1000 / 2000 = 250,000 bytes a second. Multiplying before dividing keeps whole-ms
        // precision.
        return (progress - lastProgress) * 1000 / elapsedMs;
    }

    /** The Wi-Fi (air) round trip in ms; 0 when unknown. */
    public static long getAirRtt(StatsReporter reporter) {
        return reporter.getStat(StatsReporter.StatsKey.air_rtt);
    }
}
