/*
 * Drives the app with AppHost under Robolectric and reads the verdicts back from the server's
 * state. One test agrees to the opening prompt and expects LoginActivity to offer the SMS code.
 * The other signs in, asks for account deletion with the code the server recorded, then logs in
 * again and takes the request back.
 */
package com.zy16163.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zy16163.cloudphone.activity.MainActivity;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.account.activity.LoginActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.State;

/** Jobs A5 and A8: one-tap login falls back to SMS; an account asks for deletion, and can take it back. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void standIn() {
        AppHost.server();
    }

    @Test
    public void oneTapWithoutANumberFallsBackToSmsLogin() {
        AppHost app = AppHost.launch().tap("同意");
        assertEquals(LoginActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("获取验证码"));
    }

    @Test
    public void deletionRequestIsAcceptedAndShowsOnTheNextLogin() {
        String phone = "13800000010";
        AppHost app = SignInTest.signIn(phone).tap("我的").tap("设置").tap("更多").tap("注销账号").tap("获取验证码");
        // The code is looked up on the server by purpose and phone, so the test never has to know
        // its value.
        app.type("请输入短信验证码", AppHost.server().state.lastCode("cancel", phone)).tap("确认注销");
        assertEquals(LoginActivity.class, app.current().getClass());
        State.User user = AppHost.server().state.userByPhone(phone);
        // user is not looked up again later, so the check after withdrawing reads this same object
        // from the server's state.
        assertTrue(user.cancelling);

        // Targets that start with # name a view id rather than text on the screen.
        app.type("请输入手机号", phone).tap("#accountSmsLoginProtocolSwitch").tap("获取验证码");
        app.type("请输入验证码", AppHost.server().state.lastCode("login", phone)).tap("登录");
        assertTrue(app.screen(), app.screen().contains("取消注销"));
        app.tap("取消注销");
        assertEquals(MainActivity.class, app.current().getClass());
        assertFalse(user.cancelling);
    }
}
