/*
 * Exercises transferring and lending phones between two accounts, checking both the screens and
 * the server's state. twoUsers creates account B directly in the state and signs A in through the
 * UI, giving A a second phone. switchTo relaunches, signs out from settings and signs the other
 * number in. confirmWithCode finishes a grant page with its SMS step. Device lists are read
 * through DeviceTest.phones, and streaming is checked with PlayTest.play2.
 */
package com.zy16163.cloudphone;

import static com.zy16163.cloudphone.host.AppHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.device.activity.DeviceAuthorizeGrantActivity;
import com.zy16163.cloudphone.plugin.device.activity.DeviceTransferActivity;
import com.zy16163.cloudphone.plugin.device.activity.DeviceTransferGrantActivity;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Device;
import standin.State;

/** Jobs B17, B18: transfer phones to another account, lend (authorize) them for hours, and their histories. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    @BeforeClass
    public static void standIn() {
        AppHost.server();
    }

    /** User A (signed in, with the free phone and one more) and user B (an account of its own), on A's Mine tab. */
    private static AppHost twoUsers(String a, String b) {
        // B exists only in the server state and never signs in here, so it can be a registered
        // target without a session of its own.
        state().createUser(b);
        AppHost app = SignInTest.signIn(a);
        // The phone is added after signIn, once the welcome dialogs have already taken the free
        // phone, so this one comes second.
        state().addDevices(state().userByPhone(a).userId, 1);
        return app.tap("我的");
    }

    /** Fails unless the screen (with the last toast) shows this text. */
    private static void assertShows(AppHost app, String text) {
        String shown = app.screen();
        assertTrue(shown, shown.contains(text));
    }

    /** A signs out (from a fresh start) and B signs in, landing on B's device tab. */
    private static AppHost switchTo(AppHost app, String phone) {
        app.close();
        app = AppHost.launch();
        // A welcome dialog may cover the main screen after the relaunch, so it is closed before
        // tapping through to sign out.
        if (app.screen().contains("免费云机")) app.tap("确定");
        app.tap("我的").tap("设置").tap("退出登录").tap("确定");
        app.type("请输入手机号", phone).tap("#accountSmsLoginProtocolSwitch").tap("获取验证码");
        // B's code is read from the state right after it is requested, as in SignInTest.logIn but
        // without that method's check of the current activity.
        app.type("请输入验证码", state().lastCode("login", phone)).tap("登录");
        // A number signing in for the first time may get the free-phone dialog, which would cover
        // the tab that callers tap next.
        if (app.screen().contains("免费云机")) app.tap("确定");
        return app;
    }

    /** From the grant page on: next, ask for the SMS code and enter this code (null = the one sent). */
    private static AppHost confirmWithCode(AppHost app, String phone, String code, String button) {
        app.tap("下一步").tap("获取验证码");
        // The code is requested for the signed-in phone under the purpose "login". A fixed code
        // lets a test enter a wrong one.
        return app.type("请输入验证码", code != null ? code : state().lastCode("login", phone)).tap(button);
    }

    @Test
    public void aTransferredPhoneMovesToTheOtherAccountAndShowsInTheHistory() {
        AppHost app = twoUsers("13900080001", "13900080002");
        app.tap("设备转移").type("请输入对方手机号", "13900080002").tap("请选择设备");
        app.tap("云手机1").tap("确认转移");
        // The confirm dialog names the selected phone; tapping its "确定" moves on to the grant
        // page.
        assertShows(app, "已选设备：云手机1");
        confirmWithCode(app.tap("确定"), "13900080001", null, "确认转移");
        assertShows(app, "转移成功 1 台，失败 0 台");
        app.tap("完成");

        // The check reads the server state, not the screen: A keeps only the second phone and B
        // now holds the first.
        assertEquals(List.of("云手机2"), DeviceTest.phones("13900080001").stream().map(d -> d.name).toList());
        assertEquals(List.of("云手机1"), DeviceTest.phones("13900080002").stream().map(d -> d.name).toList());
        // The history icon has no text, so it is found by its drawable through the "@" prefix.
        app.tap("设备转移").tap("@ic_history_button").tap("转移设备：1 台");
        assertTrue(app.screen(), app.screen().contains("13900080002") && app.screen().contains("云手机1"));

        app = switchTo(app, "13900080002");
        assertShows(app, "云手机1");
    }

    @Test
    public void aWrongCodeOrAnUnknownNumberIsRefused() {
        AppHost app = twoUsers("13900080011", "13900080012");
        app.tap("设备转移").type("请输入对方手机号", "13900080099").tap("请选择设备").tap("云手机1").tap("确认转移").tap("确定");
        // An unregistered number is only refused after a device is chosen and confirmed, and the
        // user stays on DeviceTransferActivity to correct it.
        assertShows(app, "该手机号未注册");
        assertEquals(DeviceTransferActivity.class, app.current().getClass());

        app.type("请输入对方手机号", "13900080012").tap("确定");
        // As in SignInTest, the code entered is whichever fixed value differs from the one sent,
        // so it is always wrong.
        confirmWithCode(app, "13900080011", "000000".equals(state().lastCode("login", "13900080011")) ? "111111" : "000000", "确认转移");
        assertShows(app, "验证码错误");
        assertEquals(DeviceTransferGrantActivity.class, app.current().getClass());
        // A still holds both phones, because a refused code transfers nothing.
        assertEquals(2, DeviceTest.phones("13900080011").size());
    }

    @Test
    public void aPhoneLentForTwoHoursShowsInBothHistoriesAndCanBeCancelled() {
        AppHost app = twoUsers("13900080021", "13900080022");
        app.tap("设备授权").type("请输入手机号", "13900080099").tap("请选择设备").tap("云手机2").tap("确认授权");
        // Tapping "＋" once before confirming gives the order checked below, which spans two hours.
        assertShows(app.tap("＋").tap("确认授权"), "该手机号未注册");
        app.type("请输入手机号", "13900080022");
        confirmWithCode(app.tap("确认授权"), "13900080021", null, "确认授权");
        assertShows(app, "授权成功");
        // The newest order is last in the list. Its times are in seconds, so two hours is an end
        // minus start of 7200.
        Map<String, Object> order = state().accreditOrders.get(state().accreditOrders.size() - 1);
        assertEquals(2 * 3600L, (Long) order.get("end_time") - (Long) order.get("start_time"));
        app.tap("完成");

        app.tap("设备授权").tap("@ic_history_button");
        assertShows(app, "授权1台");
        app.tap("授权1台").tap("取消授权");
        assertShows(app, "取消操作成功");
        assertShows(app, "已取消");
        // Cancelling marks the newest accredit record in the state, not only on the screen.
        assertTrue((Boolean) state().accreditRecords.get(state().accreditRecords.size() - 1).get("canceled"));

        // The borrower sees the same lending under its received tab, also shown as cancelled.
        app = switchTo(app, "13900080022").tap("我的").tap("设备授权").tap("@ic_history_button").tap("被授权");
        assertShows(app, "被授权1台");
        assertTrue(app.tap("被授权1台").screen().contains("已取消"));
    }

    @Test
    public void aLentPhoneShowsInTheBorrowersListAndStreamsUntilCancelled() throws InterruptedException {
        AppHost app = twoUsers("13900080031", "13900080032");
        app.tap("设备授权").type("请输入手机号", "13900080032").tap("请选择设备").tap("云手机2").tap("确认授权");
        confirmWithCode(app.tap("确认授权"), "13900080031", null, "确认授权").tap("完成");
        // The second of A's phones, as the server lists them, is taken as the lent one, and it is
        // captured before the accounts switch.
        Device lent = DeviceTest.phones("13900080031").get(1);

        app = switchTo(app, "13900080032");
        // waitFor is needed because the borrower's list loads after its screen opens.
        String shown = app.waitFor("被授权");
        assertTrue(shown, shown.contains("云手机2") && shown.contains("被授权"));
        PlayTest.play2(app, "云手机2", lent);

        app = switchTo(app, "13900080031").tap("我的").tap("设备授权").tap("@ic_history_button").tap("授权1台").tap("取消授权");
        // Once A cancels, B's list must show its own phone again and no longer the lent one.
        // waitFor gives the list time to reload.
        shown = switchTo(app, "13900080032").waitFor("云手机1");
        assertTrue(shown, shown.contains("云手机1") && !shown.contains("云手机2"));
    }
}
