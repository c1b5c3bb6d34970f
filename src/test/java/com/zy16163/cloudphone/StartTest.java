/*
 * Checks the first start: a launch without consent shows PrivacyActivity and declining keeps it
 * there. Agreeing records consent in FeatureFlags2 and moves on to LoginActivity. A later launch
 * with consent but no session goes straight to login.
 */
package com.zy16163.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zy16163.cloudphone.activity.PrivacyActivity;
import com.zy16163.cloudphone.activity.WebViewActivity;
import com.zy16163.cloudphone.core.FeatureFlags2;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.account.activity.LoginActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs A1-A3: the app starts, asks for consent first, then for sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void standIn() {
        AppHost.server();
    }

    @Test
    public void freshInstallShowsThePrivacyScreen() {
        AppHost app = AppHost.launch();
        assertEquals(PrivacyActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("《隐私政策》"));
        assertFalse(FeatureFlags2.isPrivacyAgreed());
        // The children's policy link is a span inside a text, so tap clicks that span, and its
        // page opens in WebViewActivity.
        assertEquals(WebViewActivity.class, app.tap("《儿童隐私保护指引》").current().getClass());
    }

    @Test
    public void disagreeingStaysOnThePrivacyScreen() {
        AppHost app = AppHost.launch().tap("不同意");
        assertEquals(PrivacyActivity.class, app.current().getClass());
        assertFalse(FeatureFlags2.isPrivacyAgreed());
    }

    @Test
    public void agreeingRecordsConsentAndAsksForSignIn() {
        AppHost app = AppHost.launch().tap("同意");
        assertTrue(FeatureFlags2.isPrivacyAgreed());
        assertEquals(LoginActivity.class, app.current().getClass());
    }

    @Test
    public void secondStartWithConsentAndNoSessionAsksForSignIn() {
        // The first run only agrees and then closes, so the relaunch has consent but no session.
        AppHost.launch().tap("同意").close();
        AppHost app = AppHost.launch();
        assertEquals(LoginActivity.class, app.current().getClass());
    }
}
