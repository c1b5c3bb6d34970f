/*
 * Exercises the cloud-file screens. Files are written into a freshly mounted phone storage, picked
 * and uploaded through the file tab, and then checked in the server state's per-user file list.
 * Other tests seed that list directly with stored() and then install, push or delete from the file
 * manager. Each test mounts a new storage directory and clears UploadManager's status map, so
 * upload status never carries over between tests. The helpers wait in real time because uploads
 * finish off the main thread, settling the app between polls.
 */
package com.zy16163.cloudphone;

import static com.zy16163.cloudphone.host.AppHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.filemanager.activity.SelectFileActivity;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Device;
import standin.State;

/** Jobs C1-C4: upload files to cloud storage, install / push them on phones, delete them. */
@RunWith(RobolectricTestRunner.class)
public class FileTest {
    @BeforeClass
    public static void standIn() {
        // fileSyncMillis is set once to 100 for the whole class. The polling helpers below wait at
        // most a few seconds of real time.
        AppHost.server().state.fileSyncMillis = 100;
    }

    /** The phone's storage is mounted (its first external dir); Android knows the app's uid. */
    @Before
    public void storage() {
        // The nanoTime suffix gives every test a new, empty storage, so files written by an
        // earlier test never show in the picker.
        AppHost.mountStorage("sdcard" + System.nanoTime());
        com.zy16163.cloudphone.core.UploadManager.INSTANCE.getFileStatusMap().clear(); // a new process knows no uploads
    }

    /** A file of this many random bytes in the phone's storage. */
    private static File phoneFile(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Seeding Random with the name's hash makes the bytes depend only on the name. Two
        // different names give different content, so identical content needs an explicit copy, as
        // in contentAlreadyStoredIsNotSentAgain.
        new Random(name.hashCode()).nextBytes(bytes);
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** A file already in the user's cloud storage (uploaded earlier). */
    private static void stored(String phone, String name, long size, String mime) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("file_name", name);
        f.put("mime_type", mime);
        f.put("size", size);
        // Status 1 is what waitUntilStored counts as ready, so a seeded file counts toward its
        // target at once.
        f.put("status", 1);
        // The key joins the user id and the file name with a slash. The write happens under the
        // state's monitor, as the other direct writes to shared state in these tests do.
        synchronized (state()) {
            state().files.put(state().userByPhone(phone).userId + "/" + name, f);
        }
    }

    private static List<Map<String, Object>> storedFiles(String phone) {
        return state().filesOf(state().userByPhone(phone).userId);
    }

    /** The device tab's menu, "文件上传"; the list shows once its pull-down refresh has run. */
    private static AppHost fileManager(AppHost app) {
        app.tap("#menuIcon").tap("文件上传");
        // Advances the main looper's clock by a second so the pull-down refresh finishes and the
        // list is requested before settling.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        return app.settle();
    }

    /** "上传文件", then the "文件" tab; waits (real time) until it lists the storage's folder. */
    private static AppHost fileTab(AppHost app) throws InterruptedException {
        app.tap("上传文件").tap("文件");
        // Up to 30 polls of 100 ms. The folder name cloudphone-cache appearing shows that the
        // storage listing has loaded.
        for (int i = 0; i < 30 && !app.screen().contains("cloudphone-cache"); i++) {
            Thread.sleep(100);
            app.settle();
        }
        return app;
    }

    /** Waits (real time) until the stand-in holds this many ready files, then lets the app settle. */
    private static void waitUntilStored(AppHost app, String phone, int n) throws InterruptedException {
        // Counts only entries with status 1, for at most 60 polls or about six seconds. The loop
        // gives up without failing, so the assertions that follow report what went wrong.
        for (int i = 0; i < 60 && storedFiles(phone).stream().filter(f -> Integer.valueOf(1).equals(f.get("status"))).count() < n; i++) {
            Thread.sleep(100);
            app.settle();
        }
        // An extra 300 ms and a settle let the app's own handling of the finished upload reach the
        // screen.
        Thread.sleep(300);
        app.settle();
    }

    @Test
    public void pickedFilesAreUploadedAndListedWithTheirSizes() throws Exception {
        phoneFile("game.apk", 3000);
        phoneFile("photo.png", 2000);
        AppHost app = fileManager(DeviceTest.withPhones("13900100001", 1));
        fileTab(app).tap("game.apk").tap("photo.png").tap("上传");
        waitUntilStored(app, "13900100001", 2);
        // The sizes are stored as longs and match the 3000 and 2000 bytes written.
        assertEquals(java.util.Set.of(3000L, 2000L), storedFiles("13900100001").stream().map(f -> f.get("size")).collect(java.util.stream.Collectors.toSet()));

        // The file list, on top again, refreshes itself.
        String screen = app.passASecond().screen();
        // Sizes are shown in KB to two decimals: 3000 / 1024 = 2.93 and 2000 / 1024 = 1.95. The
        // apk is offered 安装 and the image 推送.
        for (String shown : new String[] {"game.apk", "2.93KB", "安装", "photo.png", "1.95KB", "推送"}) {
            assertTrue(screen, screen.contains(shown));
        }
    }

    @Test
    public void anApkIsInstalledOnTheChosenPhones() {
        AppHost app = DeviceTest.withPhones("13900100002", 3);
        stored("13900100002", "game.apk", 4096, "application/vnd.android.package-archive");
        // Only the first two of the three phones are picked, so the third phone gets no install
        // op.
        fileManager(app).tap("安装").tap("云手机1").tap("云手机2").tap("确定安装");

        List<Device> phones = DeviceTest.phones("13900100002");
        assertEquals(List.of("install:game.apk"), phones.get(0).ops);
        assertEquals(List.of("install:game.apk"), phones.get(1).ops);
        assertTrue(phones.get(2).ops.isEmpty());
        assertTrue(app.screen().contains("开始安装"));
    }

    @Test
    public void aFileIsPushedToTheChosenPhone() {
        AppHost app = DeviceTest.withPhones("13900100003", 2);
        stored("13900100003", "photo.png", 2048, "image/png");
        // Only the second phone is chosen, so the first phone's op list stays empty.
        fileManager(app).tap("推送").tap("云手机2").tap("确定");

        List<Device> phones = DeviceTest.phones("13900100003");
        assertTrue(phones.get(0).ops.isEmpty());
        assertEquals(List.of("push:photo.png"), phones.get(1).ops);
    }

    @Test
    public void aDeletedFileIsGoneFromTheListThoughUploadedInThisSession() throws Exception {
        phoneFile("notes.txt", 100);
        AppHost app = DeviceTest.withPhones("13900100004", 1);
        stored("13900100004", "photo.png", 2048, "image/png");
        // One file is seeded as already stored and notes.txt is uploaded now, so waiting for 2
        // ready files covers both.
        fileTab(fileManager(app)).tap("notes.txt").tap("上传");
        waitUntilStored(app, "13900100004", 2);
        // The file is deleted in the same session that uploaded it. The list must not show it
        // again, even though UploadManager saw the upload.
        app.tap("删除").tap("notes.txt").tap("删除").tap("确认");

        assertEquals(List.of("photo.png"), storedFiles("13900100004").stream().map(f -> f.get("file_name")).toList());
        // The file list, on top again, refreshes itself.
        String screen = app.passASecond().screen();
        assertTrue(screen, screen.contains("photo.png"));
        assertFalse(screen, screen.contains("notes.txt"));
    }

    @Test
    public void nothingOrAnEmptyFileCannotBeUploadedNorAnythingWithoutSpace() throws Exception {
        phoneFile("empty.txt", 0);
        AppHost app = fileTab(fileManager(DeviceTest.withPhones("13900100005", 1)));
        // A zero-byte file is not listed. Tapping 上传 with nothing picked leaves the picker open
        // and stores nothing.
        assertFalse(app.screen(), app.screen().contains("empty.txt"));
        app.tap("上传");
        assertTrue(app.current() instanceof SelectFileActivity);
        assertTrue(storedFiles("13900100005").isEmpty());

        // storageKB is restored in the finally block so that later tests keep their space even if
        // an assertion fails.
        long space = state().storageKB;
        state().storageKB = 0;
        try {
            // Two backs return to the device tab before the file manager is reopened. With zero
            // space, 上传文件 shows 无可用余量 instead of opening the picker.
            String screen = fileManager(app.back().back()).tap("上传文件").screen();
            assertTrue(screen, screen.contains("无可用余量"));
            assertFalse(app.current() instanceof SelectFileActivity);
        } finally {
            state().storageKB = space;
        }
    }

    @Test
    public void aNameAlreadyStoredOrAFileBeyondTheSpaceLeftCannotBePicked() throws Exception {
        phoneFile("photo.png", 2000);
        phoneFile("clip.bin", 3000);
        AppHost app = DeviceTest.withPhones("13900100006", 1);
        stored("13900100006", "photo.png", 2048, "image/png");
        long space = state().storageKB;
        // With storageKB set to 4, photo.png is refused because its name is already stored, and
        // clip.bin is refused for lack of space. The upload label still reads plain 上传, so nothing
        // was picked.
        state().storageKB = 4;
        try {
            fileTab(fileManager(app));
            assertTrue(app.tap("photo.png").screen().contains("该文件暂不支持上传"));
            String screen = app.tap("clip.bin").screen();
            assertTrue(screen, screen.contains("云手机存储空间不足") && screen.contains("\n上传\n"));
        } finally {
            state().storageKB = space;
        }
    }

    @Test
    public void contentAlreadyStoredIsNotSentAgain() throws Exception {
        File cat = phoneFile("cat.jpg", 2500);
        // The copy has the same bytes as cat.jpg under another name.
        Files.copy(cat.toPath(), new File(cat.getParentFile(), "cat-copy.jpg").toPath());
        AppHost app = fileManager(DeviceTest.withPhones("13900100007", 1));
        fileTab(app).tap("cat.jpg").tap("上传");
        waitUntilStored(app, "13900100007", 1);
        // The uploadedFiles count is recorded after the first upload. The copy then adds a stored
        // entry, reaching 2, but the server receives no new upload.
        int received = state().uploadedFiles.size();

        fileTab(fileManager(app.back())).tap("cat-copy.jpg").tap("上传");
        waitUntilStored(app, "13900100007", 2);
        assertEquals(received, state().uploadedFiles.size());
        // The copy is still listed under its own name.
        assertTrue(fileManager(app.back()).screen().contains("cat-copy.jpg"));
    }
}
