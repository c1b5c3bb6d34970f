/*
 * Receives the repeating alarm broadcast that AlarmScheduler registers and runs
 * AlarmScheduler.keepAlive under a partial wake lock so the CPU stays awake meanwhile. A failure
 * to get the lock is logged, and keepAlive still runs.
 */
package com.zy16163.cloudphone.plugin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zy16163.cloudphone.core.Logger2;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String tag = AlarmReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.d(tag,"onReceive");
        PowerManager.WakeLock wakelock = null;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , tag);
            // The timeout makes the lock lapse by itself after 34 ms even if the release below is
            // never reached.
            wakelock.acquire(33 + 1l);
        } catch (Throwable e) {
            Logger2.e(tag, e, "fail to acquire wakelock");
        }
        AlarmScheduler.keepAlive(context);
        // Release errors are ignored.
        try {
            if (null != wakelock) {
                wakelock.release();
            }
        } catch (Throwable e) {
        }
    }
}
