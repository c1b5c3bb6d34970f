/*
 * Defines statistics keyed by StatsKey: they are read as Long, reported with any value, and pushed
 * to a stats callback. Interface fields are static constants, so INITIAL_VALUE is 0.
 */
package com.quavino.gaming.hex;

import com.quavino.gaming.api.IGamingView;

public interface StatsReporter {
    int INITIAL_VALUE = initialValue();

    static int initialValue() {
        return 0;
    }

    /**
     * Set once, when the interface is initialized, and shared by every implementation.
     */
    long startTimeMillis = System.currentTimeMillis();

    Long getStat(StatsKey statsKey);

    void reportStat(StatsKey statsKey, Object obj);

    void setStatsCallback(IGamingView.OnStatsCallback onStatsCallback);

    public enum StatsKey {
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
