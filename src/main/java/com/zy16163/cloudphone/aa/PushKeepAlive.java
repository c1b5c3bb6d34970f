/*
 * Schedules two periodic wake-ups, an inexact repeating alarm and a JobScheduler job, whose
 * receivers call wakeUp. wakeUp restarts PushService while NApi reports a signed-in account. Once
 * no account is signed in, it cancels both schedules, so start must run again to resume them.
 */
package com.zy16163.cloudphone.aa;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quavino.android.enhance.push.AlarmReceiver;
import com.quavino.android.enhance.push.AwakePushJobService;
import com.quavino.android.enhance.push.PushService;
import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.core.Logger2;

/**
 * Keeps the gaming SDK's push alive: a 5-min alarm to its AlarmReceiver and a 10-min job to its
 * AwakePushJobService restart its PushService while an NApi account is signed in.
 */
public final class PushKeepAlive {
    /** Handed over by PushService; the wake-ups restart the service, so it has no method. */
    public interface Callback {
    }

    /**
     * A stable id derived from the class name, so scheduling again replaces the earlier job and
     * cancel finds it.
     */
    private static final int JOB_ID = AwakePushJobService.class.getName().hashCode();

    /**
     * Built the same way every time, with request code 0 and the same intent, so start and wakeUp
     * refer to one PendingIntent. That is why cancel removes the alarm that start set.
     */
    private static PendingIntent alarm(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void start(Context context, Callback callback) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // First fires now, then about every 5 minutes. Inexact timing lets the system batch it,
        // and RTC_WAKEUP wakes the device.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 60 * 1000, alarm(context));
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Repeats every 10 minutes and needs some network connection to run.
        js.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, AwakePushJobService.class))
                .setPeriodic(10 * 60 * 1000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }

    /** Restarts PushService (it reconnects with NApi's account) and says whether one is signed in. */
    public static boolean wakeUp(Context context) {
        if (!NApi.getIns().getAccount().isLogin()) {
            // signed out: the wake-ups stop until PushService starts them again
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm(context));
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB_ID);
            return false;
        }
        // startService can throw, for example when the app is in the background on newer Android
        // versions. The failure is only logged, and the account is still reported as signed in.
        try {
            context.startService(new Intent(context, PushService.class));
        } catch (Exception e) {
            Logger2.warn("PushKeepAlive", e, "fail to start PushService");
        }
        return true;
    }
}
