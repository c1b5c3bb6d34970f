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
        user.exclusive = true;
        AppHost app = SignInTest.logIn(AppHost.launch().tap("同意"), "13900150101");
        assertTrue(SignInTest.closeWelcomes(app).contains("尊敬的会员，如有问题可随时联系专属客服"));
        app.close();
        app = AppHost.launch();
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
        assertTrue(shown, logArrived(user) && shown.contains("上报成功"));
    }
}
