/*
 * Checks customer service for an exclusive user and for a phone in error. Success is counted by a
 * log entry for the user on the server's state. Both tests poll in real time, up to 50 rounds of
 * 100 ms sleep and settle, because the log upload finishes off the main looper.
 */
package com.zy16163.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qiyukf.unicorn.ui.SessionActivity;
import com.zy16163.cloudphone.host.AppHost;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.State;

/** Job B19: an exclusive user is welcomed, opens customer service on the device tab and sends the app's log from the chat. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    @BeforeClass
    public static void standIn() {
        AppHost.server();
    }

    /**
     * True once any uploaded log carries this user's id. The list is read under the state's
     * monitor.
     */
    private static boolean logArrived(State.User user) {
        synchronized (AppHost.server().state) {
            for (Map<String, Object> log : AppHost.server().state.uploadedLogs) {
                if (user.userId.equals(log.get("user_id"))) return true;
            }
        }
        return false;
    }

    @Test
    public void anExclusiveUserSendsTheLogFromTheChat() throws InterruptedException {
        State.User user = AppHost.server().state.createUser("13900150101");
        // Exclusivity is set before login, so the welcome is shown during sign-in.
        user.exclusive = true;
        AppHost app = SignInTest.logIn(AppHost.launch().tap("同意"), "13900150101");
        assertTrue(SignInTest.closeWelcomes(app).contains("尊敬的会员，如有问题可随时联系专属客服"));
        app.close();
        app = AppHost.launch();
        // After a relaunch the welcome is not shown again.
        assertFalse(app.screen(), app.screen().contains("我知道了"));

        app.tap("#exclusiveIcon");
        assertEquals(SessionActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("专属客服"));
        app.tap("上传日志");
        for (int i = 0; i < 50 && !logArrived(user); i++) {
            Thread.sleep(100);
            app.settle();
        }
        String shown = app.screen();
        // Both conditions go in one assertion, so a failure prints the chat screen.
        assertTrue(shown, logArrived(user) && shown.contains("上报成功"));
    }

    @Test
    public void aPhoneInErrorOffersTheOnlineServiceWithTheLogAlreadySent() throws InterruptedException {
        SignInTest.signIn("13900150102").close();
        State.User user = AppHost.server().state.userByPhone("13900150102");
        standin.Device phone = AppHost.server().state.devicesOf(user.userId).get(0);
        synchronized (AppHost.server().state) {
            // The error status is set before launch, so the app loads the phone already in error.
            phone.containerStatus = "error";
        }
        AppHost app = AppHost.launch();
        app.tap("云手机1");
        for (int i = 0; i < 50 && !app.screen().contains("修改备注"); i++) {
            Thread.sleep(100);
            app.settle();
        }
        // On a phone in error, reboot is not carried out. The app offers the online service
        // instead.
        assertTrue(app.tap("重启").screen().contains("检测到您的设备处于异常状态，请联系在线客服解决问题"));
        app.tap("确定");
        for (int i = 0; i < 50 && !logArrived(user); i++) {
            Thread.sleep(100);
            app.settle();
        }
        String shown = app.screen();
        assertEquals(SessionActivity.class, app.current().getClass());
        // The chat opens already filled with the phone's name, its id and the error description.
        assertTrue(shown, shown.contains("在线客服") && shown.contains("云手机1 " + phone.id) && shown.contains("异常描述：设备处于异常状态"));
        assertTrue(logArrived(user));
    }
}
