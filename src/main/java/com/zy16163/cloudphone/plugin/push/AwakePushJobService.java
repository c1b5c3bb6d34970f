/*
 * Periodic job scheduled by AlarmScheduler; each run calls keepAlive.
 */
package com.zy16163.cloudphone.plugin.push;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zy16163.cloudphone.core.Logger2;

/**
 * 定时唤醒Push的JobService
 * @see AlarmScheduler#keepAlive(android.content.Context)
 */
public class AwakePushJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger2.d("AwakePushJobService", "onStartJob");
        // Returning true, which happens when a uid is stored, tells JobScheduler the work is still
        // running; false ends the run.
        return AlarmScheduler.keepAlive(this);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks JobScheduler not to reschedule a stopped run.
        return false;
    }
}
