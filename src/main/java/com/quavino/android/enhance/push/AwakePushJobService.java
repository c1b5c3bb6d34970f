/*
 * JobService entry point that wakes the push keep-alive whenever the scheduler runs this job.
 */
package com.quavino.android.enhance.push;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.aa.PushKeepAlive;

public class AwakePushJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger2.debug("AwakePushJobService", "onStartJob");
        // Under the JobService contract, returning true means work continues after this returns
        // and must be ended with jobFinished.
        return PushKeepAlive.wakeUp(AwakePushJobService.this);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job stopped early.
        return false;
    }
}
