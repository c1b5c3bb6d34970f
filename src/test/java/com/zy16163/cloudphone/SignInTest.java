/*
 * Drives sign-in through AppHost against the in-JVM StandInServer: launch, consent, phone number,
 * then the code the server recorded for that number. signIn, logIn and closeWelcomes are shared
 * helpers that other test classes call to reach a signed-in main screen. The server and its users
 * are shared by every test in the JVM, so each test uses a phone number of its own.
 */
package com.zy16163.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zy16163.cloudphone.activity.MainActivity;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.account.activity.LoginActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.State;

/** Jobs A4-A6: sign in by SMS code (one-tap falls back to it), keep the session, re-login on 1006. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @BeforeClass
    public static void standIn() {
        // server() starts the server at most once, so this call only makes sure cloudphone.host is
        // set before the first launch.
        AppHost.server();
    }

    /** From a fresh start: consent, then the SMS login; closes a new user's welcome dialogs (taking the free phone). */
    static AppHost signIn(String phone) {
        // The consent tap assumes the privacy screen is showing; if it is not, tap fails with an
        // AssertionError that lists the screen.
        AppHost app = logIn(AppHost.launch().tap("同意"), phone);
        closeWelcomes(app);
        return app;
    }

    /** Closes the welcome dialogs on top, newest first (coupons, free phone, exclusive service); returns what they showed. */
    static String closeWelcomes(AppHost app) {
        StringBuilder seen = new StringBuilder();
        // Each pass closes at most one dialog, so three passes cover three stacked dialogs. A pass
        // that matches nothing taps nothing but still appends the screen, so the returned text may
        // repeat.
        for (int i = 0; i < 3; i++) {
            String shown = app.screen();
            seen.append(shown);
            if (shown.contains("恭喜获得优惠券")) app.tap("#guideCouponCloseBtn");
            else if (shown.contains("免费云机")) app.tap("确定");
            else if (shown.contains("我知道了")) app.tap("我知道了");
        }
        return seen.toString();
    }

    /** On the login page: the SMS login the one-tap page falls back to. */
    static AppHost logIn(AppHost app, String phone) {
        // This is the precondition for callers: the login page must already be on top.
        assertEquals(LoginActivity.class, app.current().getClass());
        app.type("请输入手机号", phone).tap("#accountSmsLoginProtocolSwitch").tap("获取验证码");
        // The code is read from the server's state under the purpose "login" for this number, not
        // from any message. It is null when the server refused to send one.
        String code = AppHost.server().state.lastCode("login", phone);
        assertNotNull("the stand-in sent no code; screen:\n" + app.screen(), code);
        return app.type("请输入验证码", code).tap("登录");
    }

    @Test
    public void newNumberSignsInWithItsCodeAndLandsOnMain() {
        AppHost app = signIn("13800000001");
        assertEquals(app.screen(), MainActivity.class, app.current().getClass());
        State.User user = AppHost.server().state.userByPhone("13800000001");
        assertNotNull(user);
        // The header of the last request must carry the token the server issued to this user,
        // which shows the app stored the token and sends it.
        assertEquals("Bearer " + user.token, AppHost.server().lastHeader("Authorization"));
    }

    @Test
    public void wrongCodeIsRefused() {
        AppHost app = AppHost.launch().tap("同意");
        app.type("请输入手机号", "13800000002").tap("#accountSmsLoginProtocolSwitch").tap("获取验证码");
        // This picks whichever of two fixed codes differs from the one actually sent, so the
        // entered code is always wrong.
        app.type("请输入验证码", "000000".equals(AppHost.server().state.lastCode("login", "13800000002")) ? "111111" : "000000").tap("登录");
        assertEquals(LoginActivity.class, app.current().getClass());
        // A refused code must create no account for the number.
        assertNull(AppHost.server().state.userByPhone("13800000002"));
    }

    @Test
    public void theSmsFormOneTapFallsBackToHasNoBackArrow() {
        String shown = AppHost.launch().tap("同意").screen();
        assertTrue(shown, shown.contains("获取验证码"));
        // screen() lists a clickable leaf with an id as "[#name]", so this text would appear only
        // if the back button were visible.
        assertFalse(shown, shown.contains("#accountSmsLoginBackBtn"));
    }

    @Test
    public void malformedNumberGetsNoCode() {
        AppHost app = AppHost.launch().tap("同意");
        app.type("请输入手机号", "12345").tap("#accountSmsLoginProtocolSwitch").tap("获取验证码");
        // The server records no code for a number it rejects.
        assertNull(AppHost.server().state.lastCode("login", "12345"));
        assertEquals(LoginActivity.class, app.current().getClass());
    }

    @Test
    public void restartKeepsTheSessionAndA1006SendsBackToLogin() {
        // close() finishes every activity but leaves the stored session, so the next launch goes
        // straight to MainActivity.
        signIn("13800000003").close();
        assertEquals(MainActivity.class, AppHost.launch().current().getClass());

        State.User user = AppHost.server().state.userByPhone("13800000003");
        // Issuing a new token makes the one the app kept stale. The next launch is expected to
        // land on LoginActivity again.
        AppHost.server().state.newToken(user);
        AppHost app = AppHost.launch();
        assertEquals(LoginActivity.class, app.current().getClass());
    }
}
