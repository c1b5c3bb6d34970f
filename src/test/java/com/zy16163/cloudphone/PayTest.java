package com.zy16163.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zy16163.cloudphone.host.AppHost;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.State;

/** Jobs D1-D4: buy phones, renew them, pay for the order (unpaid until a test marks it), invite code. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @BeforeClass
    public static void standIn() {
        AppHost.server();
    }

    private static State state() {
        return AppHost.server().state;
    }

    @Test
    public void explore() {
        AppHost app = SignInTest.signIn("13900110001");
        System.out.println("MAIN>>" + app.screen());
        System.out.println("BUY>>" + app.tap("购买").screen());
        System.out.println("SEL>>" + app.tap("29.90").screen());
        System.out.println("PLUS>>" + app.tap("＋").screen());
        System.out.println("COUPON>>" + app.tap("#couponSelectBtn").screen());
        System.out.println("C2>>" + app.tap("立减5元").tap("确定").screen());
        System.out.println("PAY>>" + app.tap("立即支付").screen());
        System.out.println("ALI>>" + app.tap("支付宝支付").screen());
        System.out.println("PAID>>" + app.tap("确认支付").screen());
        System.out.println("ORDERS>>" + state().orders);
        synchronized (state()) { for (String id : new java.util.ArrayList<>(state().orders.keySet())) state().markPaid(id); }
        for (int i = 0; i < 10; i++) app.settle();
        System.out.println("DEVS>>" + app.tap("云手机").screen());
        System.out.println("RENEW>>" + app.tap("续费").screen());
    }
}
