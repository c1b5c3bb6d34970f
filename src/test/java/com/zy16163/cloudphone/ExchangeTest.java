/*
 * Drives exchange-code redemption end to end. Codes are issued directly in the server state and
 * typed into the redemption screen, and the results are checked both on screen and in the server's
 * device records. newPhoneCodeInput walks from the Mine tab to the new-phone code field. confirm
 * taps the confirm button, polls until the loading text is gone, and then waits so the next tap is
 * not ignored. Each test signs in with its own phone number, so the devices it counts belong only
 * to that user.
 */
package com.zy16163.cloudphone;

import static com.zy16163.cloudphone.host.AppHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zy16163.cloudphone.activity.MainActivity;
import com.zy16163.cloudphone.host.AppHost;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Device;
import standin.State;

/** Job D6: redeem exchange codes for a new phone or a renewal, and see the history. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    @BeforeClass
    public static void standIn() {
        AppHost.server();
    }

    /** From the Mine tab, to the code input of a new-phone redemption. */
    private static AppHost newPhoneCodeInput(AppHost app) {
        return app.tap("我的").tap("兑换码").tap("兑换新设备");
    }

    /** Confirms the codes; a new-phone redemption first asks the gaming SDK for regions on its own thread. */
    private static String confirm(AppHost app) throws InterruptedException {
        String shown = app.tap("确认兑换").screen();
        // Polls at most 50 times at 100 ms, about five seconds of real time, because the region
        // lookup runs off the main thread. If the loading text never clears, the loop ends and the
        // loading screen is returned for the assertion to report.
        for (int i = 0; i < 50 && shown.contains("加载中"); i++) {
            Thread.sleep(100);
            // settle() lets queued main-looper work run, so a result posted from the other thread
            // reaches the screen.
            shown = app.settle().screen();
        }
        // The user reads the answer before the next tap (the button ignores taps within 0.5 s).
        DeviceTest.waitFor(app, 600);
        // Returns the screen as it was read before the 600 ms pause, which is the answer the user
        // saw.
        return shown;
    }

    @Test
    public void aNewPhoneCodeAndARenewalCodeAreRedeemedAndBothShowInTheHistory() throws InterruptedException {
        AppHost app = SignInTest.signIn("13900120001");
        // The second argument counts days, as the renewal check below shows. The first argument is
        // the type, which the new phone reports as mobileType "B".
        String newPhone = state().issueExchangeCodes("B", 30, 1).get(0);
        String renewal = state().issueExchangeCodes("A", 7, 1).get(0);
        // The signed-in user already owns one phone, so redeeming the new-phone code brings the
        // count to 2, with the new phone at index 1.
        Device free = DeviceTest.phones("13900120001").get(0);
        long expiry = free.expireTime;

        String shown = confirm(newPhoneCodeInput(app).type("请输入兑换码", newPhone));
        assertTrue(shown, shown.contains("兑换成功"));
        assertEquals(2, DeviceTest.phones("13900120001").size());
        assertEquals("B", DeviceTest.phones("13900120001").get(1).mobileType);

        // waitFor makes sure the phone list has loaded before the existing phone is tapped by
        // name.
        app.tap("确认").tap("续费").tap("标准型").tap("下一步").waitFor(free.name);
        app.tap(free.name).tap("下一步");
        shown = confirm(app.type("请输入兑换码", renewal));
        assertTrue(shown, shown.contains("兑换成功"));
        // The renewal adds 7 * 24 * 3600 = 604800 to the saved expiry, so expireTime is counted in
        // seconds.
        assertEquals(expiry + 7 * 24 * 3600L, state().device(free.id).expireTime);

        String history = app.tap("确认").tap("记录").screen();
        assertTrue(history, history.contains(newPhone) && history.contains(renewal));
        // Two backs leave the history screen and the exchange screen and land on MainActivity.
        // This proves that only one exchange screen stayed on the back stack.
        assertTrue("one exchange screen, under it the Mine tab", app.back().back().current() instanceof MainActivity);

        app.close();
        // Relaunching checks that the new phone persists. The free-phone dialog may appear first
        // and is dismissed with 确定.
        app = AppHost.launch();
        if (app.screen().contains("免费云机")) app.tap("确定");
        String devices = app.screen();
        assertTrue(devices, devices.contains(DeviceTest.phones("13900120001").get(1).name));
    }

    @Test
    public void emptyUnknownAndUsedCodesAreRefused() throws InterruptedException {
        AppHost app = SignInTest.signIn("13900120002");
        String code = state().issueExchangeCodes("A", 30, 1).get(0);
        // Confirming with an empty field adds no device, and the user keeps the single phone.
        confirm(newPhoneCodeInput(app));
        assertEquals(1, DeviceTest.phones("13900120002").size());

        // A valid code on one line and an unknown one on the next make the whole batch refused.
        // The valid code stays unused, as its successful redemption two steps later shows.
        String shown = confirm(app.type("请输入兑换码", code + "\nNOSUCHCODE"));
        assertTrue(shown, shown.contains("兑换码无效或已使用"));
        assertEquals("a valid code is kept while another is refused", 1, DeviceTest.phones("13900120002").size());

        confirm(app.type("请输入兑换码", code));
        assertEquals(2, DeviceTest.phones("13900120002").size());
        // Redeeming the same code a second time gives the same refusal text and no third phone.
        shown = confirm(app.type("请输入兑换码", code));
        assertTrue(shown, shown.contains("兑换码无效或已使用"));
        assertEquals(2, DeviceTest.phones("13900120002").size());
    }
}
