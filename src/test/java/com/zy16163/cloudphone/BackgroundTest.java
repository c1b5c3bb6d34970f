/*
 * Exercises the app's background paths against one shared server. These are push connection and
 * events through server.pushHub, reconnection after a drop, log upload from the chat, upgrade
 * download to the installer, remote config, client reports held back while the report endpoint
 * refuses them, and the crash screen. Work the app does on its own threads is waited for with
 * await. Main-looper work only needs settle. Tests that change shared server state (releases,
 * config, reportsDown) undo it in finally, so other tests see the defaults.
 */
package com.zy16163.cloudphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import com.zy16163.cloudphone.activity.MainActivity;
import com.zy16163.cloudphone.crash.EscapeTunnelActivity;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.upgrade.ui.UpgradeActivity;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import standin.State;
import standin.StandInServer;

/**
 * Jobs G1-G6: the push connection and its events, log upload on request, upgrade, remote config,
 * client reports and the crash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * It is set once before the tests. Each test signs in its own phone number so the users on
     * this shared state stay apart.
     */
    private static StandInServer server;

    @BeforeClass
    public static void standIn() {
        server = AppHost.server();
    }

    /**
     * In these tests, platform 2 with scene 1 is expected to be shown, while platform 1 or scene 0
     * is expected to stay hidden.
     */
    private static Map<String, Object> toast(String msg, int platform, int scene) {
        return Map.of("msg", msg, "platforms", List.of(platform), "scene", scene);
    }

    /** Settles until the condition holds (background work the app does on its own threads), at most 20 s. */
    private static void await(AppHost app, BooleanSupplier condition) {
        // This is wall-clock time, not app time. settle repeats until the condition holds or 20
        // 000 ms have passed.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            app.settle();
        }
        // The condition is checked once more, so one that turned true on the last settle still
        // passes. Otherwise the screen text goes into the failure.
        if (!condition.getAsBoolean()) throw new AssertionError("waited in vain; screen:\n" + app.screen());
        // A final settle lets the screen catch up with whatever made the condition true.
        app.settle();
    }

    @Test
    public void pushConnectsAfterSignInAndPushedToastAndDeviceStatusShow() {
        AppHost app = SignInTest.signIn("13900014001");
        State.User user = server.state.userByPhone("13900014001");
        // Signing in alone must have opened the push connection for this user id.
        assertTrue(server.pushHub.isConnected(user.userId));

        assertTrue(server.pushHub.push(user.userId, "toast", toast("系统将于今晚维护", 2, 1)));
        app.settle();
        assertEquals("系统将于今晚维护", app.toast());

        standin.Device phone = server.state.devicesOf(user.userId).get(0);
        // Server state is changed under its monitor, as in every other test here.
        synchronized (server.state) {
            phone.containerStatus = "repairing";
        }
        // The device record already says repairing before the push, so anything the app fetches
        // afterwards agrees with the event.
        server.pushHub.push(user.userId, "device_status", Map.of("id", phone.id, "container", phone.container, "container_status", "repairing"));
        app.settle();
        assertTrue(app.screen(), app.screen().contains("设备修复中"));
    }

    @Test
    public void toastsForOtherPlatformsOrForTheGameAreNotShownInTheApp() {
        AppHost app = SignInTest.signIn("13900014002");
        String userId = server.state.userByPhone("13900014002").userId;
        // The result is dropped. This read takes any earlier toast away, so the null checked below
        // can only come from the two pushes.
        app.toast();
        server.pushHub.push(userId, "toast", toast("仅电脑端", 1, 1));
        server.pushHub.push(userId, "toast", toast("仅游戏内", 2, 0));
        app.settle();
        assertNull(app.toast());
    }

    @Test
    public void aDroppedPushConnectionComesBackOnTheKeepAliveAlarm() {
        AppHost app = SignInTest.signIn("13900014003");
        String userId = server.state.userByPhone("13900014003").userId;
        // drop returns true only when there was a connection to cut.
        assertTrue(server.pushHub.drop(userId));
        app.settle();
        assertFalse(server.pushHub.isConnected(userId));

        // Five minutes of app time brings the keep-alive alarm. The reconnection then happens on
        // the app's threads, which is why await is needed.
        app.passTime(Duration.ofMinutes(5));
        await(app, () -> server.pushHub.isConnected(userId));
        // Two more seconds pass and any toast shown while reconnecting is taken away, so the check
        // sees only the new push.
        app.passTime(Duration.ofSeconds(2)).toast();
        server.pushHub.push(userId, "toast", toast("重连后的通知", 2, 1));
        app.settle();
        assertEquals("重连后的通知", app.toast());
    }

    @Test
    public void customerServiceLogRequestMakesTheAppUploadItsLog() {
        State.User user = server.state.createUser("13900014004");
        // The user is made exclusive before sign-in, so the exclusive entry is on the main screen
        // after the fresh launch.
        user.exclusive = true;
        SignInTest.signIn("13900014004").close();
        AppHost app = dismissGreetings(AppHost.launch());
        // Greetings can appear after launch and again once the chat opens, so they are dismissed
        // both times.
        dismissGreetings(app.tap("#exclusiveIcon")).tap("上传日志");
        assertEquals("上报成功", app.toast());
        // The success toast comes before the log entry reaches the server, so the entry is awaited
        // separately.
        await(app, () -> logOf(user) != null);

        Map<String, Object> log = logOf(user);
        State.UploadedFile file = null;
        synchronized (server.state) {
            // The log entry carries only a URL. Finding the file with that URL shows the app
            // itself uploaded the bytes under this user.
            for (State.UploadedFile f : server.state.uploadedFiles) {
                if (f.url.equals(log.get("url"))) file = f;
            }
        }
        assertNotNull("the reported url is no file uploaded here: " + log, file);
        assertEquals("cgc", file.project);
        assertEquals(user.userId, file.userId);
        assertTrue(new String(file.bytes, StandardCharsets.UTF_8).contains("upload_log"));
    }

    /** Dismisses the greetings the main screen shows when it likes (free device, exclusive service). */
    private static AppHost dismissGreetings(AppHost app) {
        // The screen is read again after every tap, so stacked dialogs close one by one. The loop
        // ends once neither marker text is shown.
        for (String shown = app.screen(); shown.contains("我知道了") || shown.contains("免费云机"); shown = app.screen()) {
            app.tap(shown.contains("我知道了") ? "我知道了" : "确定");
        }
        return app;
    }

    /**
     * Returns the first uploaded log whose user_id matches, or null until the app's upload has
     * arrived.
     */
    private static Map<String, Object> logOf(State.User user) {
        synchronized (server.state) {
            for (Map<String, Object> log : server.state.uploadedLogs) {
                if (user.userId.equals(log.get("user_id"))) return log;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // A published release sends the next sign-in to UpgradeActivity. The finally block
        // withdraws it so other tests are not offered it.
        State.Release release = server.state.publishRelease("com.zy16163.cloudphone", 48, "1.2.26", "修复了若干问题", false);
        try {
            AppHost app = SignInTest.signIn("13900014005");
            assertEquals(UpgradeActivity.class, app.current().getClass());
            assertTrue(app.screen(), app.screen().contains("修复了若干问题"));
            app.tap("下载更新");
            await(app, () -> app.screen().contains("立即安装"));

            // The install request is the last intent the app handed out.
            Intent install = app.handedOut().get(app.handedOut().size() - 1);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.zy16163.cloudphone.upgrade.fileprovider", install.getData().getAuthority());
            // Querying the content URI proves the file provider serves a file whose size equals
            // the published APK.
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(install.getData(), null, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(release.apk.length, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            }
            File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upgrade/CPUpgrade.apk");
            assertArrayEquals(release.apk, Files.readAllBytes(apk.toPath()));
        } finally {
            server.state.withdrawRelease(release);
        }
    }

    @Test
    public void anOfferedUpgradeCanBePutOffAndTheAppGoesOn() {
        State.Release release = server.state.publishRelease("com.zy16163.cloudphone", 48, "1.2.26", "修复了若干问题", false);
        try {
            AppHost app = SignInTest.signIn("13900014020");
            assertEquals(UpgradeActivity.class, app.current().getClass());
            assertEquals(MainActivity.class, app.tap("取消").current().getClass());
        } finally {
            server.state.withdrawRelease(release);
        }
    }

    @Test
    public void settingsCheckSaysWhenTheAppIsUpToDate() {
        AppHost app = SignInTest.signIn("13900014006").tap("我的").tap("设置");
        // Any pending toast is taken first, so the check reads only the one from tapping the
        // update check.
        app.toast();
        app.tap("检查更新");
        assertEquals("当前已是最新版本", app.toast());
    }

    @Test
    public void theConfiguredValueReachesTheScreenThatReadsIt() {
        synchronized (server.state) {
            // The about entry exists only for this test and is removed in finally, under the same
            // monitor.
            server.state.config.put("about", new HashMap<>(Map.of("qq", "12345678")));
        }
        try {
            AppHost app = SignInTest.signIn("13900014007").tap("我的").tap("设置").tap("关于我们");
            assertTrue(app.screen(), app.screen().contains("官方QQ群：12345678"));
        } finally {
            synchronized (server.state) {
                server.state.config.remove("about");
            }
        }
    }

    @Test
    public void trackedEventsWaitWhileTheReportServerIsDownAndGoOutWhenItReturns() {
        // While reportsDown is set, report uploads are refused. ReportConsumer keeps a batch whose
        // upload fails, so the same unique_id values should come back once the server accepts
        // them.
        server.state.reportsDown = true;
        try {
            AppHost app = SignInTest.signIn("13900014008");
            await(app, () -> !server.state.refusedReports("behaviors").isEmpty());
            server.state.reportsDown = false;
            List<Object> refused = uniqueIds(server.state.refusedReports("behaviors"));
            // Before recovery, no refused id may already count as accepted.
            assertTrue(Collections.disjoint(refused, uniqueIds(server.state.clientReports("behaviors"))));

            app.tap("我的");
            // Every refused id must later turn up among the accepted behaviour reports.
            await(app, () -> uniqueIds(server.state.clientReports("behaviors")).containsAll(refused));
        } finally {
            server.state.reportsDown = false;
        }
    }

    /**
     * Keeps order and duplicates. A report without unique_id adds a null.
     */
    private static List<Object> uniqueIds(List<Map<String, Object>> reports) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> r : reports) ids.add(r.get("unique_id"));
        return ids;
    }

    @Test
    public void anUncaughtErrorOpensTheCrashScreenAndCloseEndsTheProcess() {
        AppHost app = AppHost.launch().tap("同意");
        Thread main = android.os.Looper.getMainLooper().getThread();
        // The main thread's uncaught handler is called directly, as if the exception had escaped
        // the main looper.
        main.getUncaughtExceptionHandler().uncaughtException(main, new IllegalStateException("测试崩溃"));
        // After the handler has run, settle is expected to fail with an AssertionError.
        assertThrows(AssertionError.class, app::settle);
        assertEquals(EscapeTunnelActivity.class, app.current().getClass());
        // The exception was created in this method, so its first stack frame names BackgroundTest.
        assertTrue(app.screen(), app.screen().contains("java.lang.IllegalStateException: 测试崩溃\n\tat com.zy16163.cloudphone.BackgroundTest."));
        app.tap("close");
        assertNull(app.current());
        // Closing the crash screen leaves no activity and kills this process, as ShadowProcess
        // records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
