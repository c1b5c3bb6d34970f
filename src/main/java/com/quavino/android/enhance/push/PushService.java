/*
 * Sticky service that opens the push connection and keeps it alive. Each start command can promote
 * the service to the foreground with an ongoing low-importance notification. It then reads UID,
 * TOKEN, URL and Full_Encrypt from the intent extras, or from the NApi account and config when UID
 * or TOKEN is missing, connects PushClientImpl and starts PushKeepAlive. The service is registered
 * as the client's listener from onCreate until onDestroy.
 */
package com.quavino.android.enhance.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.hex.ForegroundNotificationState;
import com.zy16163.cloudphone.aa.AppDrawables;
import com.zy16163.cloudphone.aa.AppStrings;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.plugin.push.PushClient;
import com.zy16163.cloudphone.plugin.push.PushClientImpl;
import com.zy16163.cloudphone.aa.PushKeepAlive;
import com.zy16163.cloudphone.common.SdkInfo;

import java.util.ArrayList;

public class PushService extends Service implements PushKeepAlive.Callback, PushClient.Listener {

    /**
     * Stays null until the first onStartCommand creates it on the main looper.
     */
    public Handler handler;
    public final PushClient pushManager = new PushClientImpl();
    /**
     * Tracks the id of the last foreground notification; 0 means none has been posted yet.
     */
    public final ForegroundNotificationState notificationState = new ForegroundNotificationState();

    public PushService() {
        new ArrayList<String>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only through start
        // commands.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info("PushService", "onCreate");
        // Paired with unregisterListener in onDestroy so the client keeps no reference to a
        // destroyed service.
        pushManager.registerListener(this);
    }

    @Override
    public void onDestroy() {
        Logger2.info("PushService", "onDestroy");
        pushManager.unregisterListener(this);
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int stat) {
        Logger2.info("PushService", "onStartCommand");
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
        if (intent != null && intent.getBooleanExtra("foreground", false)) {
            String title = getString(AppStrings.foreground_notification_title);
            String text = getString(AppStrings.foreground_notification_text);
            String channelId = getPackageName() + ".CHANNEL_ID_FOREGROUND";
            NotificationCompat.Builder builder;
            // From API 26 a notification needs a channel; the channel is created only if missing,
            // and IMPORTANCE_LOW shows it without sound.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (manager != null && manager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription(text);
                    manager.createNotificationChannel(channel);
                }
                builder = new NotificationCompat.Builder(this, channelId);
            } else {
                builder = new NotificationCompat.Builder(this);
            }
            builder.setOngoing(true).setSmallIcon(AppDrawables.foreground_notification_icon).setContentTitle(title).setContentText(text);
            Notification notification = builder.build();
            int notificationId = (int) System.currentTimeMillis() % 10000;
            startForeground(notificationId, notification);
            // cancel the previous foreground notification if its id differs
            int previousId = notificationState.notificationId;
            if (notificationId != previousId && previousId != 0) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationState.notificationId);
            }
            notificationState.notificationId = notificationId;
        }

        final Bundle bPushInfo;
        // Extras are used only when both UID and TOKEN are non-empty; for example, extras with a
        // UID but an empty TOKEN fall back entirely to the account bundle.
        if (intent != null && intent.getExtras() != null &&
                !TextUtils.isEmpty(intent.getExtras().getString("UID")) &&
                !TextUtils.isEmpty(intent.getExtras().getString("TOKEN"))) {
            bPushInfo = intent.getExtras();
        } else {
            bPushInfo = buildAccountBundle();
        }
        startPushConnection(bPushInfo);
        // After a sticky restart the intent is null, so the foreground block is skipped and the
        // account bundle supplies the credentials.
        return START_STICKY;
    }

    /**
     * Uses the same keys that startPushConnection reads, so either source works with it.
     */
    public final Bundle buildAccountBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("UID", NApi.getIns().getAccount().getUid());
        bundle.putString("URL", NApi.getIns().getConfig().SERVER_PUSH);
        bundle.putString("TOKEN", NApi.getIns().getAccount().getToken());
        bundle.putString("Full_Encrypt", NApi.getIns().getAccount().getEncrypt());
        return bundle;
    }

    @Override
    public synchronized void onMessage(final String args) {
    }

    public final void startPushConnection(Bundle pushInfo) {
        String url = pushInfo.getString("URL");
        String uid = pushInfo.getString("UID");
        String fullEncrypt = pushInfo.getString("Full_Encrypt");
        String token = pushInfo.getString("TOKEN");

        // URL, UID and TOKEN are required and a missing one silently skips connecting;
        // Full_Encrypt is passed through even when null or empty.
        if (TextUtils.isEmpty(url)
                || TextUtils.isEmpty(uid)
                || TextUtils.isEmpty(token)) {
            return;
        }
        pushManager.connect(url, uid, fullEncrypt, token, SdkInfo.get());
        // The keep-alive starts only after connect, and any failure is logged rather than thrown
        // so onStartCommand still returns START_STICKY.
        try {
            PushKeepAlive.start(this, this);
        } catch (Throwable e) {
            Logger2.error(e);
        }
    }
}
