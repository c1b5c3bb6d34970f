/*
 * Holds a timestamp taken once when the interface is initialized, and the property names used for
 * RTC metric reports.
 */
package com.quavino.android.cloudgame.gaming.core;

public interface IRtcReporter {
    /**
     * Interface fields are implicitly static, so every implementer shares this one value.
     */
    public final long startTimeMillis = System.currentTimeMillis();

    public enum RtcProp {
        download_progress,
        last_download_progress,
        last_download_time,
        air_rtt,
        render_ms,
        little_lags_count,
        big_lags_count,
        little_lags_time,
        big_lags_time,
        current_lags_score,
        is_serious_lags,
        fps_displayed,
        jank_count
    }
}
