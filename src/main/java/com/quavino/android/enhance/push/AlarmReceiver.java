/*
 * Broadcast receiver that, on each delivery, holds a brief partial wake lock while it asks
 * PushKeepAlive to wake the push connection, then releases the lock.
 */
package com.quavino.android.enhance.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.aa.PushKeepAlive;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug(TAG, "onReceive");
        PowerManager.WakeLock w = null;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            w = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // The 34 ms timeout lets the lock lapse by itself; if acquiring fails, the error is
            // logged, w stays null and the wake-up still runs.
            w.acquire(34);
        } catch (Throwable e) {
            Logger2.warn(TAG, e, "fail to acquire wakelock");
        }
        PushKeepAlive.wakeUp(context);
        // Errors on release are swallowed so onReceive always returns normally.
        try {
            if (w != null) {
                w.release();
            }
        } catch (Throwable ignored) {
        }
    }
}
