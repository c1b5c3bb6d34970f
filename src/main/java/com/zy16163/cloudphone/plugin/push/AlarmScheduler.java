/*
 * Keeps the push service alive with two timers: a repeating wakeup alarm every 5 minutes that
 * fires AlarmReceiver, and a periodic job every 10 minutes that runs AwakePushJobService. Both
 * lead to keepAlive. scheduleAlarms stores a static instance holding the wake callback and the
 * alarm PendingIntent. keepAlive uses that instance to tell a live PushService to refresh; without
 * it, keepAlive restarts PushService when a uid is stored and cancels both timers when none is.
 * cancelAlarms drops the instance, so later wakes take the restart-or-cancel path.
 */
package com.zy16163.cloudphone.plugin.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zy16163.cloudphone.core.ExtFunctionsKt;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.SharedPrefs;
import com.zy16163.cloudphone.plugin.export.JobServiceId;

class AlarmScheduler {
    interface WakeCallback {
        void onWake(Context context);
    }

    private final WakeCallback wakeCallback;
    private final PendingIntent alarmIntent;
    /**
     * Non-null only between scheduleAlarms and cancelAlarms in this process; a freshly started
     * process begins with null.
     */
    private static AlarmScheduler instance;
    private AlarmScheduler(WakeCallback wakeCallback, PendingIntent alarmIntent) {
        this.wakeCallback = wakeCallback;
        this.alarmIntent = alarmIntent;
    }

    /**
     * The alarm and the job are cancelled in every case. The job id is the hashCode of the enum
     * name, the same as in scheduleAlarms.
     */
    static void cancelAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (instance != null) {
            am.cancel(instance.alarmIntent);
            instance = null;
        } else {
            // With no instance, an equal PendingIntent is rebuilt (same request code 0, target and
            // flags), so the system matches it and cancels the alarm set by an earlier process.
            am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        js.cancel(JobServiceId.Awake_Push_Service.name().hashCode());
    }

    /**
     * 唤醒进程
     *
     * @return boolean           进程是否处于PushService存活状态(即已登录)
     */
    static boolean keepAlive(Context context) {
        try {
            if (instance != null && instance.wakeCallback != null) {
                // 进程还在PushService驻留期间, 通知启动PushClient
                instance.wakeCallback.onWake(context);
            } else {
                // 进程已死, 拉起该经常的service才调用
                String uid = ExtFunctionsKt.orEmptyString(SharedPrefs.KeyValueStoreFactory.get("user").getString("uid"));
                if (!uid.isEmpty()) {
                    // 已登录, 每次Alarm都尝试拉活
                    Logger2.d(AlarmScheduler.class.getSimpleName(), "persistence start");
                    Intent startIntent = new Intent(context, PushService.class);
                    try {
                        context.startService(startIntent); // 无Intent等同于persist start
                    } catch (Exception e) {
                    }
                } else {
                    // 未登录, 停止发起alarm
                    cancelAlarms(context);
                }
            }
            // The uid is read again after the branch, so the result reports whether a uid is
            // stored now, whichever path ran; an empty or missing uid gives false.
            String uid = ExtFunctionsKt.orEmptyString(SharedPrefs.KeyValueStoreFactory.get("user").getString("uid"));
            return !uid.isEmpty();
        } catch (Throwable e) {
            // Any failure, including one thrown by the callback, is logged and yields false.
            Logger2.w(e);
            return false;
        }
    }

    /**
     * 注册定时唤醒的alarm和job
     */
    static void scheduleAlarms(Context context, WakeCallback wakeCallback) {
        // Schedule to keepAlive every 5min
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP with the current time as the first trigger makes the first alarm due at once;
        // later ones come about every 5 * 60 * 1000 = 300000 ms, which the system may shift to
        // batch them.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 60 * 1000, pi);
        // Replaces any earlier instance, so only the newest callback receives wakes.
        instance = new AlarmScheduler(wakeCallback, pi);

        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The existing job is cancelled first, so repeated calls leave a single job with this id.
        js.cancel(JobServiceId.Awake_Push_Service.name().hashCode());

        JobInfo.Builder builder = new JobInfo.Builder(JobServiceId.Awake_Push_Service.name().hashCode()
                , new ComponentName(context.getPackageName(), AwakePushJobService.class.getName()));
        // 10 * 60 * 1000 = 600000 ms between runs; the job also waits for some network connection.
        builder.setPeriodic(10 * 60 * 1000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        js.schedule(builder.build());
    }
}
