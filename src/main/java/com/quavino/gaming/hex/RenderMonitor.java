/*
 * Measures frame pacing from frame callbacks. It times each interval between onFrameStart calls,
 * sorts it into jank buckets, counts little and big lags, and lowers a score that starts at 100.
 * onReport takes a snapshot into a JankReport, which runs on EnhanceContext's executor and passes
 * each figure to a StatsReporter. The expected order is a run of onFrameStart/onFrameEnd pairs
 * followed by onReport. After each report the next frame start only resets the period counters.
 * onFrameEnd also hands a one-shot pending task to the main thread.
 */
package com.quavino.gaming.hex;

import android.text.TextUtils;

import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.core.EnhanceContext;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.FrameCallback;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.RuntimeConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class RenderMonitor extends FrameCallback {
    /**
     * One-shot task, posted to the main handler at the next onFrameEnd and then cleared.
     */
    private volatile Runnable pendingTask;
    private volatile StatsReporter reporter = null;
    private volatile JankThresholds thresholds = new JankThresholds();
    /**
     * True after construction and after every onReport; the next onFrameStart then resets the
     * period counters instead of scoring lags.
     */
    private volatile boolean firstFrame = true;
    /**
     * Time of the latest onFrameStart, from System.nanoTime; both onFrameEnd and onReport measure
     * from it.
     */
    private long lastFrameNanos = 0;
    /**
     * Sum of start-to-end times for frames this period; onReport divides it by frameCount to get
     * the average in milliseconds.
     */
    private long totalFrameNanos = 0;
    private int frameCount = 0;
    private int littleLagCount = 0;
    private int bigLagCount = 0;
    private long littleLagNanos = 0;
    private long bigLagNanos = 0;
    private int score = 100;

    /**
     * Counts every onFrameStart, including the resetting first one; it is cleared only in onReport
     * and is reported as fps_displayed.
     */
    private int totalFrames = 0;

    /**
     * The jank counters are not touched by reset(); they are cleared only when copied into a
     * report while the gaming view is visible.
     */
    private int jankCount = 0;
    private int jank1Count = 0;
    private int jank2Count = 0;
    private int jank3Count = 0;
    private int jank4Count = 0;

    /**
     * Clears the lag statistics for a new period, but leaves totalFrames and the jank counters
     * alone.
     */
    private void reset() {
        totalFrameNanos = 0;
        frameCount = 0;
        littleLagCount = 0;
        bigLagCount = 0;
        littleLagNanos = 0;
        bigLagNanos = 0;
        score = 100;
    }

    /**
     * Example with the default thresholds: 100 ms is above 83 ms and at most 120 ms, so jankCount
     * and jank1Count both rise. 600 ms raises jankCount and jank4Count. Exactly 83 ms counts
     * nowhere.
     */
    private void calcJank(long duration) {
        if (duration > thresholds.jank1ThresholdNanos) {
            jankCount++;
        }

        if (duration > thresholds.jank1ThresholdNanos && duration <= thresholds.jank2ThresholdNanos) {
            jank1Count++;
        } else if (duration > thresholds.jank2ThresholdNanos && duration <= thresholds.jank3ThresholdNanos) {
            jank2Count++;
        } else if (duration > thresholds.jank3ThresholdNanos && duration <= thresholds.jank4ThresholdNanos) {
            jank3Count++;
        } else if (duration > thresholds.jank4ThresholdNanos) {
            jank4Count++;
        }
    }

    @Override
    public void onRelease() {
        reporter = null;
        pendingTask = null;
    }

    @Override
    public void onFrameEnd() {
        long now = System.nanoTime();
        // Adds only this frame's start-to-end time, since lastFrameNanos was set by the matching
        // onFrameStart.
        totalFrameNanos += now - lastFrameNanos;
        ++frameCount;
        if (pendingTask != null) {
            Runnable runnable = pendingTask;
            if (runnable != null) {
                // Cleared before posting, so the task runs once even if later frames end before it
                // executes.
                pendingTask = null;
                MainThreadDispatcher.INSTANCE.getMainHandler().post(runnable);
            }
        }
    }

    @Override
    public void onFrameStart() {
        ++totalFrames;
        long now = System.nanoTime();
        long duration = now - lastFrameNanos;
        lastFrameNanos = now;

        // Runs before the firstFrame check, so the first interval after a report is still bucketed
        // as jank.
        calcJank(duration);

        if (firstFrame) {
            firstFrame = false;
            reset();
            return;
        }

        // Example with the defaults: a 450 ms gap is a big lag and costs 50 points, while a 150 ms
        // gap is a little lag and costs 10. Three big lags take the score to −50, which onReport
        // clamps to 0.
        if (duration >= thresholds.bigLagThresholdNanos) {
            ++bigLagCount;
            bigLagNanos += duration;
            score += thresholds.bigLagPenalty;
        } else if (duration >= thresholds.littleLagThresholdNanos) {
            ++littleLagCount;
            littleLagNanos += duration;
            score += thresholds.littleLagPenalty;
        }
    }

    @Override
    public void onReport() {
        if (reporter != null) {
            JankReport reportRunnable;
            if (firstFrame) {
                // When no frame has started since the last report, fixed values are sent: render
                // ms −1, one big lag of 1000 ms, and a score of 0.
                reportRunnable = new JankReport(reporter, -1, 0, 1, 0, 1000, 0, totalFrames);
            } else {
                reportRunnable = new JankReport(
                        reporter,
                        frameCount <= 0 ? -1 : totalFrameNanos / 1000000 / frameCount,
                        littleLagCount,
                        bigLagCount,
                        littleLagNanos / 1000000,
                        bigLagNanos / 1000000,
                        Math.max(score, 0),
                        totalFrames
                );
                if (score < 100) {
                    Logger2.logArgs("RenderStatistics :low score occur",
                            frameCount,
                            littleLagCount,
                            littleLagNanos / 1000000,
                            bigLagCount,
                            bigLagNanos / 1000000,
                            score);
                }
            }

            long now = System.nanoTime();
            long duration = now - lastFrameNanos;
            // Serious lag and jank data are filled in only while the gaming view is visible.
            // Serious lag needs at least one frame seen and a gap since the last frame start of at
            // least seriousLagThresholdNanos.
            if (NApi.getIns().getCache().isGamingViewVisible()) {
                if (lastFrameNanos > 0 && duration >= thresholds.seriousLagThresholdNanos) {
                    reportRunnable.seriousLags = true;
                } else {
                    reportRunnable.seriousLags = false;
                }

                reportRunnable.jankCount = jankCount;
                reportRunnable.jank1Count = jank1Count;
                reportRunnable.jank2Count = jank2Count;
                reportRunnable.jank3Count = jank3Count;
                reportRunnable.jank4Count = jank4Count;

                // Reset only after being copied, so counts taken while the view was hidden carry
                // into the next visible report.
                jankCount = 0;
                jank1Count = 0;
                jank2Count = 0;
                jank3Count = 0;
                jank4Count = 0;
            } else {
                reportRunnable.seriousLags = false;
            }
            reportRunnable.submit();
        }
        // Runs even without a reporter, so every call starts a fresh period.
        totalFrames = 0;
        firstFrame = true;
    }

    /**
     * Replaces both together; a null reporter makes onReport skip building a report.
     */
    public final void configure(StatsReporter reporter, JankThresholds thresholds) {
        this.reporter = reporter;
        this.thresholds = thresholds;
    }

    public final void setPendingTask(Runnable runnable) {
        pendingTask = runnable;
    }

    /**
     * Lag and jank limits in nanoseconds, plus the negative penalties added to the score for each
     * lag.
     */
    public static class JankThresholds {
        public int littleLagPenalty = -10;
        public int bigLagPenalty = -50;
        public int littleLagThresholdNanos = 120 * 1000 * 1000;
        public int bigLagThresholdNanos = 400 * 1000 * 1000;
        /**
         * Taken from RuntimeConfig in seconds and converted with long arithmetic when the object
         * is created.
         */
        public long seriousLagThresholdNanos = RuntimeConfig.INSTANCE.getSeriousLagSeconds() * 1000L * 1000 * 1000;
        public int jank1ThresholdNanos = 83000000;
        public int jank2ThresholdNanos = 120000000;
        public int jank3ThresholdNanos = 200000000;
        public int jank4ThresholdNanos = 500000000;

        /**
         * Keeps every default value.
         */
        JankThresholds() {
        }

        /**
         * An empty string keeps the defaults; malformed JSON throws from the JSONObject
         * constructor before any field changes. Only the penalties and the two lag limits can be
         * set, with limits given in ms: 100 becomes 100,000,000 ns, and a missing key falls back
         * to 120 or 400 ms.
         */
        public JankThresholds(String jsonString) {
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonString);
                littleLagPenalty = json.optInt("little_lags_penalty", littleLagPenalty);
                bigLagPenalty = json.optInt("big_lags_penalty", bigLagPenalty);
                littleLagThresholdNanos = json.optInt("little_lags_threshold_ms", 120) * 1000 * 1000;
                bigLagThresholdNanos = json.optInt("big_lags_threshold_ms", 400) * 1000 * 1000;
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Snapshot of one period's figures. onReport sets the serious-lag and jank fields before
     * submit hands it to EnhanceContext.execute, and run sends every figure to the reporter.
     */
    public static class JankReport implements Runnable {
        private final StatsReporter reporter;
        private final long renderMs;
        private final long littleLagsCount;
        private final long bigLagsCount;
        /**
         * Despite the name, these two fields hold milliseconds, because onReport divides before
         * constructing.
         */
        private final long littleLagsNanos;
        private final long bigLagsNanos;
        private final long currentLagsScore;
        private boolean seriousLags = false;
        private int jankCount = 0;
        private int jank1Count = 0;
        private int jank2Count = 0;
        private int jank3Count = 0;
        private int jank4Count = 0;
        private final long fpsDisplayed;

        private JankReport(StatsReporter reporter,
                           long renderMs,
                           long littleLagsCount,
                           long bigLagsCount,
                           long littleLagsNanos,
                           long bigLagsNanos,
                           long currentLagsScore,
                           long fpsDisplayed) {
            this.reporter = reporter;
            this.renderMs = renderMs;
            this.littleLagsCount = littleLagsCount;
            this.bigLagsCount = bigLagsCount;
            this.littleLagsNanos = littleLagsNanos;
            this.bigLagsNanos = bigLagsNanos;
            this.currentLagsScore = currentLagsScore;
            this.fpsDisplayed = fpsDisplayed;
        }

        /**
         * Returns an empty string if JSON building fails, and run then skips the jank_count stat.
         */
        public String toJson(int jankCount, int jank1Count, int jank2Count, int jank3Count, int jank4Count) {
            try {
                JSONObject json = new JSONObject();

                json.put("jankCount", jankCount);
                json.put("jank1Count", jank1Count);
                json.put("jank2Count", jank2Count);
                json.put("jank3Count", jank3Count);
                json.put("jank4Count", jank4Count);

                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        public void submit() {
            EnhanceContext.execute(this);
        }

        @Override
        public void run() {
            // A report built without a reporter does nothing.
            if (reporter == null) {
                return;
            }
            reporter.reportStat(StatsReporter.StatsKey.render_ms, renderMs);
            reporter.reportStat(StatsReporter.StatsKey.little_lags_count, littleLagsCount);
            reporter.reportStat(StatsReporter.StatsKey.big_lags_count, bigLagsCount);
            reporter.reportStat(StatsReporter.StatsKey.little_lags_time, littleLagsNanos);
            reporter.reportStat(StatsReporter.StatsKey.big_lags_time, bigLagsNanos);
            reporter.reportStat(StatsReporter.StatsKey.current_lags_score, currentLagsScore);
            reporter.reportStat(StatsReporter.StatsKey.is_serious_lags, seriousLags);
            reporter.reportStat(StatsReporter.StatsKey.fps_displayed, fpsDisplayed);

            String jankStpReport = toJson(jankCount, jank1Count, jank2Count, jank3Count, jank4Count);
            if (!TextUtils.isEmpty(jankStpReport)) {
                reporter.reportStat(StatsReporter.StatsKey.jank_count, jankStpReport);
            }
        }
    }
}
