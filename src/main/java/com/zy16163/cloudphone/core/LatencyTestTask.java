/*
 * Measures response time to the probe URL with sequential timed GETs, reporting each successful
 * sample through onSample and the mean of all five through onAverage; a non-200 status or any
 * exception reports onError and ends the run.
 */
package com.zy16163.cloudphone.core;

import android.os.SystemClock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends up to five GET requests to the probe url and reports the average response time.
 */
public final class LatencyTestTask extends ProbeTask {
    @Override
    public final void run() {
        if (shouldStop()) {
            return;
        }
        long delay = 0;
        for (int i = 0; i < 5; i++) {
            HttpURLConnection connection = null;
            try {
                long startTime = SystemClock.elapsedRealtime();
                connection = (HttpURLConnection) new URL(getUrl()).openConnection();
                connection.setRequestMethod("GET");
                // One stalled attempt is bounded by these two three-second limits instead of
                // hanging the task.
                connection.setReadTimeout(3000);
                connection.setConnectTimeout(3000);
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    long duration = SystemClock.elapsedRealtime() - startTime;
                    delay += duration;
                    onSample(duration, i);
                } else {
                    onError(new IOException("server is not enable"));
                    return;
                }
            } catch (Exception e) {
                onError(e);
                return;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Checked after every sample so a task finished elsewhere skips the remaining requests
            // and never calls onAverage.
            if (isFinished()) {
                return;
            }
        }
        // Only reached after five successes; integer division truncates, e.g. samples of 100, 120,
        // 90, 110 and 131 ms sum to 551 and average 110.
        onAverage(delay / 5);
    }

    LatencyTestTask(String url, ProbeListener listener) {
        super(url, listener);
    }
}
