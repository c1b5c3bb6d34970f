/*
 * Starts the SDK's activities, services, receiver and file provider the way the system would,
 * through their manifest entries, and checks what each does once started. startNext takes the next
 * activity the application asked to start, resolves it through the package manager and builds it,
 * so a component missing from the manifest fails the test. Tests that change shared singletons,
 * the global event bus or the SDK account, undo the change in a finally block. The Robolectric
 * shadows record started activities and services, foreground notifications, jobs and alarms, and
 * the tests read them back.
 */
package com.zy16163.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.WebView;
import androidx.core.content.FileProvider;
import org.robolectric.RuntimeEnvironment;
import com.netease.android.cloudgame.event.EventBus;
import com.quavino.android.enhance.enhance.utils.CGFileProvider;
import com.quavino.android.enhance.enhance.utils.PermissionActivity;
import com.quavino.android.enhance.push.AlarmReceiver;
import com.quavino.android.enhance.push.AwakePushJobService;
import com.quavino.android.enhance.push.NotifyActivity;
import com.quavino.android.enhance.push.PushActivity;
import com.quavino.android.enhance.push.PushService;
import com.quavino.gaming.api.NAccount;
import com.quavino.gaming.api.NApi;
import com.quavino.inner.core.push.data.ResponseTicketDestroyed;
import com.quavino.gaming.core.GamePayActivity;
import com.zy16163.cloudphone.core.EventSubscribe;
import com.zy16163.cloudphone.core.PluginPermissionRequester;
import com.zy16163.cloudphone.host.AppHost;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job G7: the gaming SDK's own components, each started from its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class SdkComponentsTest {
    @BeforeClass
    public static void standIn() {
        // Calls AppHost.server() once before any test of the class, so it has run before the SDK
        // components are started.
        AppHost.server();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity the app just asked for, as the manifest resolves it. */
    private static ActivityController<? extends Activity> startNext(Class<?> expected) throws Exception {
        // Takes the next recorded start request; each call returns a later one, in start order.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // Resolving through the package manager proves the manifest declares an activity for this
        // intent.
        ResolveInfo entry = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("not in the manifest: " + intent, entry);
        assertEquals(expected.getName(), entry.activityInfo.name);
        // Built from the resolved class name with the original intent; setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), intent).setup();
    }

    /**
     * Collects every NotifyActivity.MessageEvent the bus delivers to on; the test registers and
     * unregisters it itself.
     */
    public static final class Inbox {
        final List<Object> got = new ArrayList<>();

        @EventSubscribe
        public void on(NotifyActivity.MessageEvent event) {
            got.add(event);
        }
    }

    @Test
    public void notificationTapPostsTheMessageAndCloses() throws Exception {
        Inbox inbox = new Inbox();
        // Registered before the start so the event posted while the activity is created is caught.
        EventBus.global.register(inbox);
        try {
            app().startActivity(new Intent(app(), NotifyActivity.class).putExtra("msg_id", "m1")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Activity shown = startNext(NotifyActivity.class).get();
            assertEquals(1, inbox.got.size());
            // The activity posts exactly once and finishes itself.
            assertTrue(shown.isFinishing());
        } finally {
            EventBus.global.unregister(inbox);
        }
    }

    @Test
    public void permissionRequestGoesThroughThePermissionPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PluginPermissionRequester requester = new PluginPermissionRequester();
        List<Boolean> results = new ArrayList<>();
        // The callback records whether the result was granted; the requester must start
        // PermissionActivity.
        requester.requestPermission(Manifest.permission.CAMERA, r -> results.add(r.isGranted()), host);
        Activity page = startNext(PermissionActivity.class).get();
        // The permission is granted in the shadow before the result arrives, so a check of the
        // actual state also passes.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Request code 1 and a granted result are handed straight to the page, as the system would
        // after its dialog.
        page.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Exactly one callback, granted, and the page must close.
        assertEquals(List.of(true), results);
        assertTrue(page.isFinishing());
    }

    @Test
    public void payPageLoadsTheUrlAndReportsOnceWhenLeft() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda count its calls.
        int[] results = {0};
        GamePayActivity.launch(host, "https://pay.example.com/order?id=7", null, () -> results[0]++);
        ActivityController<? extends Activity> pay = startNext(GamePayActivity.class);
        WebView page = findWebView(pay.get().getWindow().getDecorView());
        assertEquals("https://pay.example.com/order?id=7", shadowOf(page).getLastLoadedUrl());
        // Back and then destroy: the callback must run once in total, not once for each.
        pay.get().onBackPressed();
        pay.destroy();
        assertEquals(1, results[0]);
    }

    @Test
    public void queuePromptClosesWhenTheTicketIsDestroyed() throws Exception {
        // The action is passed as the ordinal of SHOW_QUEUE_SUCCESS.
        app().startActivity(new Intent(app(), PushActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("Action_Code", PushActivity.ActionCode.SHOW_QUEUE_SUCCESS.ordinal()));
        Activity prompt = startNext(PushActivity.class).get();
        assertFalse(prompt.isFinishing());
        // The check follows the post directly, so the prompt must finish within the post call.
        EventBus.global.post(new ResponseTicketDestroyed());
        assertTrue(prompt.isFinishing());
    }

    /** The manifest entry of an SDK service, checked against its class. */
    private static ServiceInfo serviceEntry(Class<?> service) {
        // The intent names the class, so resolution only checks that the manifest declares it.
        ResolveInfo entry = app().getPackageManager().resolveService(new Intent(app(), service), 0);
        assertNotNull("not in the manifest: " + service, entry);
        return entry.serviceInfo;
    }

    @Test
    public void sdkPushServiceGoesForegroundAndSchedulesItsWakeUps() throws Exception {
        // Called only for its check that the manifest declares PushService.
        serviceEntry(PushService.class);
        // The start intent asks for foreground mode and carries a user id, a token and the push
        // address from CGService.
        Intent start = new Intent(app(), PushService.class).putExtra("foreground", true)
                .putExtra("UID", "u16").putExtra("TOKEN", "t16").putExtra("URL", com.zy16163.cloudphone.network.CGService.instance.getPushUrl());
        // create and then startCommand with flags 0 and start id 1, as the system would start it.
        PushService service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1).get();
        try {
            Notification shown = shadowOf(service).getLastForegroundNotification();
            assertEquals("云手机", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
            // The first pending job must target AwakePushJobService, and the next alarm's
            // PendingIntent must go to AlarmReceiver.
            JobInfo job = app().getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
            assertEquals(AwakePushJobService.class.getName(), job.getService().getClassName());
            AlarmManager alarms = app().getSystemService(AlarmManager.class);
            Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        } finally {
            // The push manager is stopped even when an assertion fails, so it does not keep
            // running into later tests.
            service.pushManager.stop();
        }
    }

    /** Runs body with the SDK signed in as uid (null: signed out), then puts the account back. */
    private static void withSdkAccount(String uid, Runnable body) {
        // The current account is copied into was before it is replaced, so finally can restore it.
        NAccount was = new NAccount();
        was.save(NApi.getIns().getAccount());
        NAccount now = new NAccount();
        now.uid = uid;
        // A signed-out account has neither uid nor token.
        now.token = uid == null ? null : "t16";
        NApi.getIns().getAccount().save(now);
        try {
            body.run();
        } finally {
            NApi.getIns().getAccount().save(was);
        }
    }

    @Test
    public void alarmRestartsTheSdkPushServiceWhileSignedIn() {
        withSdkAccount("u16", () -> {
            app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
            // Idling the main looper lets the receiver run before the started service is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app()).getNextStartedService();
            // While signed in, the receiver must start PushService.
            assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        });
    }

    @Test
    public void wakeUpJobEndsAtOnceWhenSignedOut() {
        // The manifest must guard the job service with the system's job-binding permission.
        assertEquals("android.permission.BIND_JOB_SERVICE", serviceEntry(AwakePushJobService.class).permission);
        withSdkAccount(null, () -> {
            AwakePushJobService job = Robolectric.buildService(AwakePushJobService.class).create().get();
            // Signed out, onStartJob returns false, meaning no work remains, and no service is
            // started.
            assertFalse(job.onStartJob(null));
            assertNull(shadowOf(app()).getNextStartedService());
        });
    }

    /**
     * The same depth-first search for the first WebView, used to read the pay page's loaded
     * address.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void upgradeFileIsServedByTheFileProvider() throws Exception {
        // The authority is the package name plus .upgrade.fileprovider, and it must resolve to
        // CGFileProvider.
        String authority = app().getPackageName() + ".upgrade.fileprovider";
        ProviderInfo entry = app().getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        assertNotNull("not in the manifest", entry);
        assertEquals(CGFileProvider.class.getName(), entry.name);
        // The provider is created from the entry looked up with its meta-data, registering it for
        // that authority.
        Robolectric.buildContentProvider(CGFileProvider.class).create(entry);
        // A four-byte file is written under files/upgrade, where the provider must be able to
        // serve it.
        File apk = new File(app().getFilesDir(), "upgrade/app.apk");
        apk.getParentFile().mkdirs();
        byte[] bytes = {1, 2, 3, 4};
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(bytes);
        }
        Uri uri = FileProvider.getUriForFile(app(), authority, apk);
        // The type follows from the .apk extension.
        assertEquals("application/vnd.android.package-archive", app().getContentResolver().getType(uri));
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The query must report the file's name and its size, 4 bytes.
            assertEquals("app.apk", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }
}
