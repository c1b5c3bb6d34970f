/*
 * Covers actions on several phones at once. These are batch reboot and factory reset under the
 * server's cooldown, an empty or undone selection, paging of the pick list, batch device change
 * including a phone that turned busy, batch control routed to the play screen, and batch renew.
 * Phones come from the DeviceTest helpers, and app time is advanced with DeviceTest.waitFor.
 * Outcomes are read from each Device's ops list on the server, and navigations are read from
 * Routes.last.
 */
package com.zy16163.cloudphone;

import static com.zy16163.cloudphone.host.AppHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.alibaba.android.arouter.facade.Postcard;
import com.zy16163.cloudphone.activity.MainActivity;
import com.zy16163.cloudphone.api.device.data.DeviceInfo;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.host.Routes;
import com.zy16163.cloudphone.plugin.device.activity.BatchControlActivity;
import com.zy16163.cloudphone.plugin.device.activity.BatchOperationActivity;
import com.zy16163.cloudphone.plugin.device.activity.MasterControlActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Device;
import standin.State;

/** Jobs B7, B9 (batch), B15 (selection) and D2 (batch renew entry): one action on several phones. */
@RunWith(RobolectricTestRunner.class)
public class BatchTest {
    @BeforeClass
    public static void standIn() {
        // Sets deviceOpMillis to 300 for every test in this class.
        AppHost.server().state.deviceOpMillis = 300;
    }

    /** Lets this much of the app's time pass (a user waiting), then settles. */
    /** Taps each phone of the list shown, by name. */
    private static AppHost pick(AppHost app, String... names) {
        // Each name is tapped once. Tapping a picked phone again unpicks it, as the
        // empty-selection test relies on.
        for (String name : names) app.tap(name);
        return app;
    }

    @Test
    public void threePhonesRebootTogetherThenTwoResetOnceTheCooldownIsOver() {
        // Batches are spaced by limit_time (10 s) counted from the device's boot.
        AppHost app = DeviceTest.waitFor(DeviceTest.withPhones("13900070001", 3), 11_000);
        List<Device> d = DeviceTest.phones("13900070001");
        app.tap("#menuIcon").tap("批量重启");
        assertEquals(BatchOperationActivity.class, app.current().getClass());
        pick(app, "云手机1", "云手机2", "云手机3").tap("#action_btn").tap("确定");
        for (Device p : d) assertEquals(List.of("reboot"), p.ops);
        assertEquals(MainActivity.class, app.current().getClass());

        app.tap("#menuIcon").tap("批量恢复出厂");
        String screen = pick(app, "云手机1", "云手机2").tap("#action_btn").screen();
        // The reboot starts the limit over, so an immediate reset is refused and the picked phones
        // stay picked.
        assertTrue(screen, screen.contains("操作过于频繁"));
        // Another 10 000 ms clears the limit, and the same selection is sent again.
        DeviceTest.waitFor(app, 10_000).tap("#action_btn").tap("确定");
        assertEquals(List.of("reboot", "restore"), d.get(0).ops);
        assertEquals(List.of("reboot", "restore"), d.get(1).ops);
        // The third phone was not picked for the reset, so it only shows the reboot.
        assertEquals(List.of("reboot"), d.get(2).ops);
    }

    @Test
    public void nothingSelectedDoesNothingAndBatchControlIsOfferedOnlyByTheServer() {
        // With no batch operates from the server, the menu must lack batch control. finally
        // restores sync_operate, which the batch control test needs.
        state().batchOperates.clear();
        try {
            AppHost app = DeviceTest.withPhones("13900070002", 2);
            String menu = app.tap("#menuIcon").screen();
            assertTrue(menu, menu.contains("批量重启") && !menu.contains("批量控制"));
            String screen = app.tap("批量重启").screen();
            assertTrue(screen, screen.contains("请选择需要批量操作的云手机"));
            app.tap("#action_btn");
            assertEquals(BatchOperationActivity.class, app.current().getClass());
            // Picking the first phone twice leaves nothing selected, so the action stays on this
            // screen.
            pick(app, "云手机1", "云手机1").tap("#action_btn");
            assertEquals(BatchOperationActivity.class, app.current().getClass());
            for (Device p : DeviceTest.phones("13900070002")) assertTrue(p.ops.isEmpty());
        } finally {
            state().batchOperates.add("sync_operate");
        }
    }

    @Test
    public void aLongListLoadsItsNextPageAtTheEnd() {
        AppHost app = DeviceTest.withPhones("13900070007", 25);
        app.tap("#menuIcon").tap("批量重启");
        // With 25 phones the last one is not on the first screen. It appears only after scrolling
        // to the end loads the next page.
        assertFalse(app.screen().contains("云手机25"));
        String screen = app.scrollToEnd().screen();
        assertTrue(screen, screen.contains("云手机25"));
    }

    @Test
    public void aBatchOfPhonesIsChanged() {
        AppHost app = DeviceTest.withPhones("13900070003", 3);
        app.tap("#menuIcon").tap("批量更换设备");
        pick(app, "云手机1", "云手机3").tap("确认更换");
        List<Device> d = DeviceTest.phones("13900070003");
        assertEquals(List.of("replace"), d.get(0).ops);
        assertTrue(d.get(1).ops.isEmpty());
        assertEquals(List.of("replace"), d.get(2).ops);
        // Two replacements are recorded for the user, one per changed phone.
        assertEquals(2, state().replacementsOf(d.get(0).userId).size());
        assertEquals(MainActivity.class, app.current().getClass());
    }

    @Test
    public void aPhoneThatTurnedBusyIsLeftOutOfTheChangeAndNamed() {
        AppHost app = DeviceTest.withPhones("13900070004", 2);
        app.tap("#menuIcon").tap("批量更换设备");
        List<Device> d = DeviceTest.phones("13900070004");
        synchronized (state()) {
            // The status changes after the list was shown, so the app still offers the phone and
            // only the server refuses it.
            d.get(1).containerStatus = "rebooting";
        }
        pick(app, "云手机1", "云手机2").tap("确认更换");
        assertEquals(List.of("replace"), d.get(0).ops);
        assertTrue(d.get(1).ops.isEmpty());
        // The toast reports one phone changed and one failed, and names the failed phone.
        assertTrue(app.toasts().toString(), app.toasts().contains("已更换1台，1台失败：设备“云手机2”当前状态不可操作"));
    }

    @Test
    public void batchControlStreamsTheMasterWithTheOthersMirrored() {
        AppHost app = DeviceTest.withPhones("13900070005", 3);
        List<Device> d = DeviceTest.phones("13900070005");
        synchronized (state()) {
            // The third phone gets a different region, so it must travel separately from the
            // others.
            d.get(2).region = "gz";
        }
        app.tap("#menuIcon").tap("批量控制");
        assertEquals(BatchControlActivity.class, app.current().getClass());
        String screen = app.tap("同步操作").screen();
        // With no phone picked, and then with one, control is refused until at least 2 are chosen.
        assertTrue(screen, screen.contains("请至少选择2个设备"));
        pick(app, "云手机1").tap("同步操作");
        assertEquals(BatchControlActivity.class, app.current().getClass());

        pick(app, "云手机2", "云手机3").tap("同步操作");
        assertEquals(MasterControlActivity.class, app.current().getClass());
        // The second phone becomes the master. The first shares its region and goes in
        // SYNC_DEVICE_IDS. The third, in gz, goes under a gateway key ending /gateway/gz in
        // SHADOW_DEVICE_IDS.
        app.tap("云手机2").tap("开始控制");
        // Routes.last gives the last navigation recorded for that path, or null if the app never
        // asked for it.
        Postcard play = Routes.last("/play/PlayActivity");
        assertNotNull("the play screen was not asked for", play);
        Bundle extras = play.getExtras();
        assertTrue(extras.getBoolean("BATCH_CONTROL"));
        assertEquals(d.get(1).id, ((DeviceInfo) extras.getSerializable("DEVICE_DETAIL_INFO")).getId());
        assertEquals(List.of(d.get(0).id), extras.getStringArrayList("SYNC_DEVICE_IDS"));
        Map<?, ?> shadow = (Map<?, ?>) extras.getSerializable("SHADOW_DEVICE_IDS");
        assertEquals(1, shadow.size());
        String gateway = (String) shadow.keySet().iterator().next();
        assertTrue(gateway, gateway.endsWith("/gateway/gz"));
        // The ids are copied into an ArrayList so the comparison does not depend on the list class
        // that was passed.
        assertEquals(List.of(d.get(2).id), new ArrayList<>((List<?>) shadow.get(gateway)));
    }

    @Test
    public void batchRenewHandsTheChosenPhonesOfOneTypeToTheRenewOrder() {
        AppHost app = DeviceTest.withPhones("13900070006", 2);
        // A third phone of type B is added with 30 × 24 × 3600 = 2 592 000, so the renew list
        // shows two types.
        Device other = state().addDevice(DeviceTest.phones("13900070006").get(0).userId, "B", 30 * 24 * 3600L);
        app.tap("#menuIcon").tap("批量续费");
        String screen = app.screen();
        assertTrue(screen, screen.contains("标准型") && screen.contains("高配型"));
        pick(app, "云手机1", "云手机2").tap("#action_btn");
        Postcard renew = Routes.last("/renew/RenewRechargeActivity");
        assertNotNull("the renew order was not asked for", renew);
        List<String> ids = new ArrayList<>();
        for (Object info : (List<?>) renew.getExtras().getSerializable("DEVICE_INFO_LIST")) ids.add(((DeviceInfo) info).getId());
        assertEquals(List.of(DeviceTest.phones("13900070006").get(0).id, DeviceTest.phones("13900070006").get(1).id), ids);
        // The type B phone was not picked and must not reach the renew order.
        assertFalse(ids.contains(other.id));
    }
}
