/*
 * Tests the device tab and a phone's detail menu against the server's state. It also provides
 * withPhones, phones and waitFor, which BatchTest reuses. Phones are added on the server after
 * sign-in and the app is restarted so the list loads them. Detail screens open only after a save
 * off the main thread, so open and waitUntilRunning poll in real time, while waitFor moves the
 * main looper's clock. Shared fields such as topNews are cleared in finally.
 */
package com.zy16163.cloudphone;

import static com.zy16163.cloudphone.host.AppHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zy16163.cloudphone.activity.MainActivity;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.device.activity.DeviceUpdateNameActivity;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Device;
import standin.State;

/** Jobs B1, B2, B6-B12: the device tab, a phone's details and what its menu does to the phone. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @BeforeClass
    public static void standIn() {
        // Sets deviceOpMillis to 300 for this class. waitUntilRunning allows up to 4 s for a phone
        // to run again.
        AppHost.server().state.deviceOpMillis = 300;
    }

    /** A new user who has n phones (the free one and n - 1 more), from a fresh start on the device tab. */
    static AppHost withPhones(String phone, int n) {
        AppHost app = SignInTest.signIn(phone);
        // Sign-in already gives the free phone, so n = 3 adds 2 more.
        state().addDevices(state().userByPhone(phone).userId, n - 1);
        // The restart makes the device tab load the list again, including the phones just added.
        return restart(app);
    }

    /** Leaves the app and starts it again (the signed-in user lands on the device tab). */
    private static AppHost restart(AppHost app) {
        app.close();
        app = AppHost.launch();
        // The free-phone dialog may or may not be shown. It is confirmed only when present.
        if (app.screen().contains("免费云机")) app.tap("确定");
        return app;
    }

    static List<Device> phones(String phone) {
        // The tests treat index i as the phone named with number i + 1.
        return state().devicesOf(state().userByPhone(phone).userId);
    }

    /** Waits (real time) until the stand-in's busy phones run again and the app has heard it. */
    private static void waitUntilRunning(AppHost app, Device d) throws InterruptedException {
        // The phone is looked up again by id rather than read from d. This polls for at most 40 ×
        // 100 ms.
        for (int i = 0; i < 40 && !"running".equals(state().device(d.id).containerStatus); i++) {
            Thread.sleep(100);
            app.settle();
        }
        // Two more settles let the app take in the running status before the next action.
        app.settle().settle();
    }

    /** Taps a phone in the list; its details open once the app has saved the snapshot shown (off the main thread). */
    private static AppHost open(AppHost app, String name) throws InterruptedException {
        app.tap(name);
        // The menu text marks the opened details. After 50 × 100 ms the method returns anyway and
        // leaves the failure to the caller's asserts.
        for (int i = 0; i < 50 && !app.screen().contains("修改备注"); i++) {
            Thread.sleep(100);
            app.settle();
        }
        return app;
    }

    /** Lets this much of the app's time pass (a user waiting), then settles. */
    static AppHost waitFor(AppHost app, long ms) {
        // idleFor moves the main looper's clock forward and runs the tasks that become due. No
        // real time passes.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        return app.settle();
    }

    @Test
    public void listShowsThePhonesTheirSnapshotsAndTheTopNews() {
        // valid_end_time is one hour ahead, in seconds, so the news is still valid when the list
        // loads.
        state().topNews = Map.of("id", "n1", "content", "今晚系统维护", "valid_end_time", System.currentTimeMillis() / 1000 + 3600);
        try {
            AppHost app = withPhones("13900050001", 3);
            String screen = app.screen();
            assertTrue(screen, screen.contains("云手机1") && screen.contains("云手机2") && screen.contains("云手机3"));
            assertTrue(screen, screen.contains("今晚系统维护"));
            assertTrue("no snapshot was fetched", phones("13900050001").stream().mapToInt(d -> d.snapshots).sum() > 0);
        } finally {
            state().topNews = null;
        }
    }

    @Test
    public void inSingleModeTheLastPhoneOfAPageBringsTheNextPage() {
        AppHost app = withPhones("13900050020", 26);
        // The switch to single mode is given 300 ms of app time before scrolling.
        waitFor(app.tap("#menuIcon").tap("显示模式").tap("单图模式"), 300);
        // Scrolling to the end twice reaches phone 26, which lies past the first page.
        String last = app.scrollToEnd().scrollToEnd().screen();
        assertTrue(last, last.contains("云手机26"));
    }

    @Test
    public void groupFilterAndSortChangeWhatTheListShows() {
        AppHost app = withPhones("13900050002", 3);
        List<Device> phones = phones("13900050002");
        State.Group work = state().addGroup(phones.get(0).userId, "工作组");
        phones.get(1).groupId = work.id;
        // Phone 3 expires 864 000 before phone 2, which puts it between phones 1 and 2 in the
        // near-to-far order checked below.
        phones.get(2).expireTime = phones.get(1).expireTime - 3600 * 24 * 10;
        // Groups and expiry were changed after the list loaded, so a restart is needed to show
        // them.
        app = restart(app);

        app.tap("#groupIcon").tap("工作组");
        String screen = app.screen();
        assertTrue(screen, screen.contains("云手机2"));
        assertFalse(screen, screen.contains("云手机3"));

        app.tap("#groupIcon").tap("我的设备");
        app.tap("#sortIcon").tap("到期时间从近到远");
        screen = app.screen();
        assertTrue(screen, screen.indexOf("云手机1") < screen.indexOf("云手机3") && screen.indexOf("云手机3") < screen.indexOf("云手机2"));
    }

    @Test
    public void aPhoneOpensItsDetailsWithItsMenuAndWarnsOnlyInError() throws InterruptedException {
        AppHost app = open(withPhones("13900050003", 1), "云手机1");
        String screen = app.screen();
        for (String item : new String[] {"修改备注", "重启", "恢复出厂", "一键新机", "更换设备", "IP代理"}) {
            assertTrue(screen, screen.contains(item));
        }
        assertFalse(app.toasts().toString(), app.toasts().toString().contains("设备运行异常"));
        app.back();
        assertFalse(app.screen().contains("修改备注"));

        // The error status is set on the server, and the app sees it only after the restart.
        phones("13900050003").get(0).containerStatus = "error";
        app = open(restart(app), "云手机1");
        assertTrue(app.toasts().toString(), app.toasts().toString().contains("设备运行异常"));
    }

    @Test
    public void renameShowsTheNewNameInTheListAndRefusesAnEmptyOne() throws InterruptedException {
        AppHost app = open(withPhones("13900050004", 1), "云手机1").tap("修改备注");
        assertEquals(DeviceUpdateNameActivity.class, app.current().getClass());
        app.type("请输入云手机名称", "").tap("确定");
        String screen = app.screen();
        assertEquals(DeviceUpdateNameActivity.class, app.current().getClass());
        assertTrue(screen, screen.contains("设备名称不能为空"));
        // A refused empty name leaves the server's name untouched.
        assertEquals("云手机1", phones("13900050004").get(0).name);

        app.type("请输入云手机名称", "工作机").tap("确定");
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals("工作机", phones("13900050004").get(0).name);
        app.back().settle();
        screen = app.screen();
        assertTrue(screen, screen.contains("工作机"));
    }

    @Test
    public void rebootAndFactoryResetReachThePhone() throws InterruptedException {
        AppHost app = open(withPhones("13900050005", 1), "云手机1").tap("重启");
        app.tap("确定");
        Device d = phones("13900050005").get(0);
        // The reboot reaches the phone as one op.
        assertEquals(List.of("reboot"), d.ops);
        // The factory reset waits until the phone runs again after the reboot.
        waitUntilRunning(app, d);

        app.tap("恢复出厂").tap("确定");
        assertEquals(List.of("reboot", "restore"), d.ops);
    }

    @Test
    public void oneKeyNewDeviceSavesANewIdentity() throws InterruptedException {
        AppHost app = open(withPhones("13900050006", 1), "云手机1").tap("一键新机");
        Device d = phones("13900050006").get(0);
        String oldImei = d.model.get("imei");
        assertTrue(app.screen(), app.screen().contains(oldImei));
        app.tap("换一个机型");
        // The draft identity is offered on screen, but it is applied only by saving.
        String offered = d.draftModel.get("imei");
        assertTrue(app.screen(), app.screen().contains(offered));
        app.tap("保存配置").tap("确定");
        assertEquals(offered, d.model.get("imei"));
        // Saving records a model op on the phone.
        assertTrue(d.ops.contains("model"));
    }

    @Test
    public void aChangedPhoneAppearsInTheChangeHistory() throws InterruptedException {
        AppHost app = open(withPhones("13900050007", 1), "云手机1");
        android.app.Activity main = app.current();
        app.tap("更换设备");
        Device d = phones("13900050007").get(0);
        String oldContainer = d.container;
        app.tap("确认更换");
        assertNotEquals(oldContainer, d.container);
        assertEquals(2, d.replaceRemain);
        // The change returns to the main screen that was already open rather than creating a new
        // one.
        assertSame("the open main screen comes forward, no second one", main, app.current());

        // Nothing in the app links to the history; a route link (message, web page) opens it.
        ARouter.getInstance().build("/device/DeviceChangeHistoryActivity").navigation(app.current());
        app.settle();
        assertTrue(app.screen(), app.screen().contains("云手机1"));
    }

    @Test
    public void ipProxySwitchesOnAndOff() throws InterruptedException {
        AppHost app = withPhones("13900050008", 1);
        Device d = phones("13900050008").get(0);
        synchronized (state()) {
            // The proxy is bought on the server, 30 days ahead in seconds, before the details
            // open, so the switch is offered.
            d.proxy = new Device.Proxy();
            d.proxy.expireTime = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
        }
        open(app, "云手机1").tap("IP代理");
        app.tap("#proxy_switch").tap("确认开启");
        assertTrue(d.proxy.enabled);
        assertTrue(app.screen(), app.screen().contains("当前IP：" + d.proxy.ip));

        app.tap("#proxy_switch").tap("确认关闭");
        assertFalse(d.proxy.enabled);
        assertFalse(app.screen(), app.screen().contains("当前IP："));
    }

    @Test
    public void aPhoneWithoutProxyOrChangesLeftOffersToBuyAndCannotChange() throws InterruptedException {
        AppHost app = withPhones("13900050010", 1);
        // Zero changes left is set on the server and picked up after the restart.
        phones("13900050010").get(0).replaceRemain = 0;
        app = open(restart(app), "云手机1").tap("IP代理");
        assertTrue(app.screen(), app.screen().contains("未购买IP代理"));
        app.tap("取消").tap("更换设备").tap("确认更换");
        // With no changes left, confirming records no replacement and no op.
        assertEquals(0, state().replacementsOf(phones("13900050010").get(0).userId).size());
        assertTrue(phones("13900050010").get(0).ops.isEmpty());
    }

    @Test
    public void buyingAnIpProxyReachesThePaymentStep() {
        AppHost app = withPhones("13900050009", 1);
        app.tap("#menuIcon").tap("购买IP代理");
        // One second of app time lets the picker load. Its list ends after a single page.
        assertTrue("one page of phones ends the list", waitFor(app, 1000).screen().contains("没有更多了"));
        app.tap("购买");
        waitFor(app, 1000).tap("IP代理30天").tap("立即购买");
        assertTrue(app.screen(), app.screen().contains("支付"));
    }
}
