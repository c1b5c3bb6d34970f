/*
 * Follows a new user's first sign-in through the onboarding sequence and checks that it runs only
 * once. The sequence is a popup seeded into the server's resourceIcons, then the coupon reminder,
 * then the free-phone dialog, and finally the phone-type intro behind the buy cell. A second test
 * checks that the reminded coupon lowers the checkout total. A third test backdates a user's
 * registration to show that none of this is offered to an old user.
 */
package com.zy16163.cloudphone;

import static com.zy16163.cloudphone.host.AppHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zy16163.cloudphone.activity.MainActivity;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.guide.activity.NewUserGuideActivity;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.State;

/** Job B20: a new user's onboarding (popup, coupon reminder, free phone, intro of the phone types), once. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @BeforeClass
    public static void standIn() {
        AppHost.server();
    }

    @Test
    public void aNewUserIsOnboardedOnceAndGetsTheFreePhone() throws InterruptedException {
        synchronized (state()) {
            // The popup is put in under the state lock and removed in the finally block right
            // after sign-in. Other sign-ins in the class therefore see no popup, even if this
            // sign-in fails.
            state().resourceIcons.put("popup", List.of(Map.of("id", "p1", "image", "https://" + AppHost.server().host() + "/guide/images/P.png", "link", "", "rank", 1, "is_read", false)));
        }
        AppHost app;
        try {
            app = SignInTest.logIn(AppHost.launch().tap("同意"), "13900150001");
        } finally {
            synchronized (state()) {
                state().resourceIcons.remove("popup");
            }
        }
        // The popup first; the coupon reminder once it is closed; under them the free phone.
        assertFalse(app.screen(), app.screen().contains("新人专享券"));
        app.tap("#closeIv");
        assertTrue(app.screen(), app.screen().contains("恭喜获得优惠券") && app.screen().contains("新人专享券"));
        app.tap("#guideCouponCloseBtn");
        assertTrue(app.screen(), app.screen().contains("免费云机"));
        // Confirming the free-phone dialog produces 云手机1, and waitFor holds until the list shows
        // it.
        assertTrue(app.tap("确定").waitFor("云手机1").contains("云手机1"));

        // The buy cell at the list's end offers the phone types once.
        app.scrollToEnd().tap("+ 购买云手机");
        // The first tap on the buy cell opens NewUserGuideActivity. After 领取安卓标准版, a second tap on
        // the same cell stays on MainActivity.
        assertEquals(NewUserGuideActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("新人专享，2 选 1"));
        app.tap("领取安卓标准版");
        assertEquals(MainActivity.class, app.current().getClass());
        app.tap("云手机").scrollToEnd().tap("+ 购买云手机");
        assertEquals(MainActivity.class, app.current().getClass());

        // After logging out and back in, no coupon or free phone is offered, and the user still
        // has exactly one device.
        app.tap("我的").tap("设置").tap("退出登录").tap("确定");
        String shown = SignInTest.logIn(app, "13900150001").screen();
        assertFalse(shown, shown.contains("新人专享券") || shown.contains("免费云机"));
        assertEquals(1, state().devicesOf(state().userByPhone("13900150001").userId).size());
    }

    @Test
    public void theRemindedCouponIsAmongTheCouponsAtBuyingAndLowersThePrice() {
        AppHost app = SignInTest.logIn(AppHost.launch().tap("同意"), "13900150003");
        assertTrue(SignInTest.closeWelcomes(app).contains("新人专享券"));
        String chosen = app.tap("购买").tap("安卓标准版").tap("29.90").tap("＋").tap("#couponSelectBtn").tap("新人专享券").tap("确定").screen();
        // The total is 29.90 times 2 after ＋, which is 59.80, minus the 10.00 coupon, giving
        // 49.80.
        assertTrue(chosen, chosen.contains("-￥10.00") && chosen.contains("合计：￥\n49.80"));
    }

    @Test
    public void anOldUserIsOfferedNoFreePhoneNoCouponAndNoIntro() {
        State.User old = state().createUser("13900150002");
        // Moves registration back by 30 * 24 * 3600 = 2592000, thirty days if counted in seconds,
        // so the user is not treated as new.
        old.registerTime -= 30 * 24 * 3600L;
        AppHost app = SignInTest.logIn(AppHost.launch().tap("同意"), "13900150002");
        String shown = app.screen();
        assertFalse(shown, shown.contains("新人专享券") || shown.contains("免费云机"));

        app.scrollToEnd().tap("+ 购买云手机");
        assertEquals(MainActivity.class, app.current().getClass());
        // For an old user the buy cell leads straight to the 立即支付 payment screen, and no free
        // phone is created.
        assertTrue(app.screen(), app.screen().contains("立即支付"));
        assertTrue(state().devicesOf(old.userId).isEmpty());
    }
}
