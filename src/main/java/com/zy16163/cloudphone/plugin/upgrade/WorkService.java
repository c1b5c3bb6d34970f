/*
 * Runs the upgrade download in the background and mirrors its progress in one system notification.
 * UpgradeActivity starts it with ACTION_UPGRADE, which prepares the notification builder and
 * channel, then registers a listener with UpgradeMgr. The listener fills the builder on onInfo and
 * reposts the same notification on each progress, completion or failure event. Completion and
 * failure attach PendingIntents that restart this service with the install or download action, so
 * tapping the notification installs the package or retries with the UpgradeInfo saved in onInfo.
 * The listener is removed again in onDestroy.
 */
package com.zy16163.cloudphone.plugin.upgrade;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zy16163.cloudphone.api.upgrade.data.UpgradeInfo;
import com.zy16163.cloudphone.core.DrawableIds;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.StringIds;

/**
 * 用于下载升级包的服务
 *
 */
public class WorkService extends Service {

    private static final String TAG = "WorkService";

    /**
     * The channel id is prefixed with the package name and is passed to the builder on every API
     * level, but a channel is only created for it on Android O and later.
     */
    private static final String CHANNEL_ID_FOREGROUND = MainThreadDispatcher.INSTANCE.getApplication().getPackageName() + ".CHANNEL_ID_FOREGROUND";

    private static final String ACTION_UPGRADE = "action_upgrade";
    private static final String ACTION_UPGRADE_DOWNLOAD = "action_upgrade_download";
    private static final String ACTION_UPGRADE_INSTALL = "action_upgrade_install";

    /**
     * Both this and the builder are created together on the first start command and stay null
     * until then; showNotification checks this field to skip posting before that setup.
     */
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;

    /**
     * Kept so the same listener instance can be unregistered in onDestroy.
     */
    private UpgradeMgr.UpgradeListener mUpgradeListener;

    /**
     * Set by onInfo; the retry action does nothing while it is still null.
     */
    private UpgradeInfo mUpgradeInfo;

    /**
     * Entry point for the UI; a RuntimeException from startService is only logged, so callers
     * never see it.
     */
    public static void startWorkService(Context context) {

        try {
            Intent i = new Intent(context, WorkService.class);

            i.setAction(ACTION_UPGRADE);

            context.startService(i);
        } catch (RuntimeException e) {
            Logger2.logThrowable(e);
        }
    }

    /**
     * Runs its setup only once, because the early return on a non-null builder makes repeated
     * start commands reuse one builder and manager.
     */
    private void initNotificationChannel() {
        if (this.mNotificationBuilder != null) {
            return;
        }

        this.mNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID_FOREGROUND);

        this.mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O, so older platforms stop after creating
        // the builder and manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_FOREGROUND, getString(StringIds.channelName), NotificationManager.IMPORTANCE_HIGH);

        this.mNotificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Posts under the fixed id 100, so each call replaces the previous notification instead of
     * adding another; errors from building or posting are logged and swallowed.
     */
    private void showNotification() {
        if (this.mNotificationManager == null) {
            return;
        }

        try {
            this.mNotificationManager.notify(100, this.mNotificationBuilder.build());
        } catch (Throwable e) {
            Logger2.logThrowable(e);
        }
    }

    /**
     * Creates the listener once and hands it to UpgradeMgr on every call.
     */
    private void registerUpgradeListener() {
        if (this.mUpgradeListener == null) {
            this.mUpgradeListener = new UpgradeMgr.UpgradeListener() {
                @Override
                public void onStop() {
                }


                @Override
                public void onInfo(UpgradeInfo info) {
                    final WorkService self = WorkService.this;

                    // Saved so that a later ACTION_UPGRADE_DOWNLOAD from the failure notification
                    // can restart the same download.
                    self.mUpgradeInfo = info;

                    String name = getApplicationInfo().loadLabel(getPackageManager()).toString();

                    // Marked ongoing while the download runs; null or empty tips become an empty
                    // string, and the bar starts at 0 of 100.
                    self.mNotificationBuilder
                            .setOngoing(true)
                            .setContentTitle(name + "  " + info.getVersion())
                            .setTicker(TextUtils.isEmpty(info.getTips()) ? "" : info.getTips())
                            .setContentText(TextUtils.isEmpty(info.getTips()) ? "" : info.getTips())
                            .setProgress(100, 0, false)
                            .setSmallIcon(DrawableIds.smallIcon)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.largeIcon));

                    refreshNotification(WorkService.this);
                }

                @Override
                public void onComplete() {
                    final WorkService self = WorkService.this;

                    // Installation starts at once; the content intent below lets the user start it
                    // again by tapping the notification.
                    UpgradeMgr.impl.install(self);

                    Intent intent = new Intent(self, WorkService.class);
                    intent.setAction(ACTION_UPGRADE_INSTALL);
                    final int requestCode = 10;
                    // FLAG_CANCEL_CURRENT cancels any existing PendingIntent for the same intent
                    // and request code before this one is created.
                    PendingIntent pendingIntent = PendingIntent.getService(self, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    if (getNotificationBuilder(self) != null) {
                        getNotificationBuilder(self).setOngoing(false);
                        getNotificationBuilder(self).setContentIntent(pendingIntent);
                        getNotificationBuilder(self).setProgress(100, 100, false);
                    }

                    refreshNotification(self);
                }


                @Override
                public void onFail(int code, String reason) {
                    final WorkService self = WorkService.this;

                    Intent intent = new Intent(self, WorkService.class);
                    intent.setAction(ACTION_UPGRADE_DOWNLOAD);
                    final int requestCode = 10;
                    // Tapping delivers ACTION_UPGRADE_DOWNLOAD to onStartCommand, which restarts
                    // the download with mUpgradeInfo.
                    PendingIntent pendingIntent = PendingIntent.getService(self, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                    if (getNotificationBuilder(self) != null) {
                        // The notification becomes dismissible and the failure reason replaces the
                        // tips text.
                        getNotificationBuilder(self).setOngoing(false);
                        getNotificationBuilder(self).setContentIntent(pendingIntent);
                        getNotificationBuilder(self).setContentText(reason);
                    }
                    refreshNotification(self);
                }

                @Override
                public void onProgress(long progress, long max) {
                    final WorkService self = WorkService.this;

                    final int progressValueMax = 100;
                    if (getNotificationBuilder(self) != null) {
                        // Scales bytes to a 0 to 100 bar, e.g. 30 of 120 gives 25; multiplying
                        // before dividing keeps precision for long values.
                        getNotificationBuilder(self).setProgress(progressValueMax, (int) (progress * progressValueMax / max), false);
                    }

                    refreshNotification(self);
                }
            };
        }

        UpgradeMgr.impl.addListener(this.mUpgradeListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // Clearing the field lets a later start create and register a fresh listener.
        if (this.mUpgradeListener != null) {
            UpgradeMgr.impl.removeListener(this.mUpgradeListener);
            this.mUpgradeListener = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system may restart the service with a null intent, which does
        // nothing here.
        if (intent != null) {
            final String action = intent.getAction();

            Logger2.logFormat(TAG, "onStartCommand, action %s", action);

            // Must run before any action, so the listener callbacks and the retry path find a
            // builder and manager.
            initNotificationChannel();

            if (ACTION_UPGRADE.equals(action)) {
                registerUpgradeListener();
            } else if (ACTION_UPGRADE_INSTALL.equals(action)) {
                UpgradeMgr.impl.install(this);
            } else if (ACTION_UPGRADE_DOWNLOAD.equals(action)) {
                if (this.mUpgradeInfo != null) {
                    UpgradeMgr.impl.start(this.mUpgradeInfo, false);
                }
            }
        }

        return START_STICKY;
    }

    /**
     * Static helpers through which the anonymous listener reaches the outer instance's builder and
     * posting logic.
     */
    static NotificationCompat.Builder getNotificationBuilder(WorkService service) {
        return service.mNotificationBuilder;
    }

    static void refreshNotification(WorkService service) {
        service.showNotification();
    }
}
