/*
 * Walks the buy, renew and pay flows against the order data in state() and checks the totals the
 * app shows, the orders it creates and what marking an order paid changes. The app's payment step
 * leaves orders unpaid, so a test calls state().markPaid itself and then waits for the app to show
 * the result. ordersOf finds a user's orders by phone, and payWithAlipay drives the payment sheet
 * and waits out its loading screen. Tests that change shared plan stock or config restore it in a
 * finally block so later tests see the defaults.
 */
package com.zy16163.cloudphone;

import static com.zy16163.cloudphone.host.AppHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zy16163.cloudphone.host.AppHost;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Device;
import standin.State;

/** Jobs D1-D3: buy phones, renew them, pay (unpaid until the test marks the order paid). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Calls AppHost.server() once before any test of the class, so it has run before the tests use
     * state().
     */
    @BeforeClass
    public static void standIn() {
        AppHost.server();
    }

    /**
     * Collects the orders whose phone matches, copying them under state()'s lock so the loop never
     * runs while the order map is being changed; the list is empty when none match.
     */
    private static List<Map<String, Object>> ordersOf(String phone) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (state()) {
            for (Map<String, Object> o : state().orders.values()) if (phone.equals(o.get("phone"))) list.add(o);
        }
        return list;
    }

    /** Pays the shown total with Alipay; the screen once the purchase's media server lookup and the order are done. */
    private static String payWithAlipay(AppHost app) {
        // Picks the payment option and confirms; the screen may still start with 加载中 while the
        // requests run.
        String shown = app.tap("支付宝支付").tap("确认支付").screen();
        // Settles up to 20 more times until the loading text is gone, and returns the last screen
        // either way.
        for (int i = 0; i < 20 && shown.startsWith("加载中"); i++) shown = app.settle().screen();
        return shown;
    }

    @Test
    public void buyTwoPhonesForAMonthWithACouponShowsTheStandInPrice() {
        AppHost app = SignInTest.signIn("13900110001");
        // Each phone costs 29.90, so two come to 59.80; the 10.00 coupon chosen automatically
        // brings the total to 49.80.
        String two = app.tap("购买").tap("安卓标准版").tap("29.90").tap("＋").screen();
        assertTrue(two, two.contains("合计：￥\n49.80") && two.contains("-￥10.00") && two.contains("已自动为您选中折扣更高优惠"));
        // Choosing the 5.00 coupon instead gives 59.80 − 5.00 = 54.80, and the payment sheet must
        // carry that amount.
        String chosen = app.tap("#couponSelectBtn").tap("立减5元").tap("确定").screen();
        assertTrue(chosen, chosen.contains("-￥5.00") && chosen.contains("合计：￥\n54.80"));
        String pay = app.tap("立即支付").screen();
        assertTrue(pay, pay.contains("选择支付方式") && pay.contains("54.80") && pay.contains("支付宝支付"));
    }

    @Test
    public void aTypedCountIsPricedBeforeItCanBePaid() {
        AppHost app = SignInTest.signIn("13900110020");
        // Five phones at 29.90 are 149.50, less the 10.00 coupon 139.50; straight after typing,
        // the pay tap must not open the sheet yet.
        String typed = app.tap("购买").tap("29.90").type("#payCountEditText", "5").tap("立即支付").screen();
        assertTrue(typed, !typed.contains("选择支付方式") && typed.contains("合计：￥\n139.50"));
        // Once a second has passed the typed count has been priced, and the same tap opens the
        // sheet.
        String pay = app.passASecond().tap("立即支付").screen();
        assertTrue(pay, pay.contains("选择支付方式") && pay.contains("139.50"));
    }

    @Test
    public void payingLeavesTheOrderUnpaidUntilMarkedPaidThenTheNewPhonesShow() {
        AppHost app = SignInTest.signIn("13900110002");
        String unpaid = payWithAlipay(app.tap("购买").tap("29.90").tap("＋").tap("立即支付"));
        // The order stays unpaid, so the app reports 支付失败 and the payment sheet is gone.
        assertTrue(unpaid, unpaid.contains("[toast] 支付失败") && !unpaid.contains("选择支付方式"));
        List<Map<String, Object>> orders = ordersOf("13900110002");
        assertEquals(1, orders.size());
        Map<String, Object> order = orders.get(0);
        assertEquals("unpaid", order.get("status"));
        assertEquals("49.80", order.get("trade_amount"));
        // An unpaid order must stay out of the order history.
        assertFalse(app.tap("我的").tap("我的订单").screen().contains("安卓标准版-30天"));
        app.back();
        // Once paid, the two bought phones appear; with the one the account already had, the user
        // owns three.
        state().markPaid((String) order.get("order_id"));
        String devices = app.tap("云手机").waitFor("云手机3");
        assertTrue(devices, devices.contains("云手机2") && devices.contains("云手机3"));
        assertEquals(3, state().devicesOf(state().userByPhone("13900110002").userId).size());
        assertTrue(app.tap("我的").tap("我的订单").screen().contains("安卓标准版-30天"));
    }

    @Test
    public void renewingTwoPhonesExtendsTheirExpiryOncePaid() {
        AppHost app = SignInTest.signIn("13900110003");
        // Two phones are added to the account; the first one's expiry is the baseline both are
        // compared to.
        List<Device> phones = state().addDevices(state().userByPhone("13900110003").userId, 2);
        long expiry = phones.get(0).expireTime;
        String renew = app.tap("续费").tap("云手机2").tap("云手机3").tap("立即续费").screen();
        // Renewing two phones at 29.90, less the 10.00 coupon, gives 49.80, the same as buying
        // two.
        assertTrue(renew, renew.contains("云手机2、云手机3") && renew.contains("合计：￥\n49.80"));
        payWithAlipay(app.tap("立即续费"));
        Map<String, Object> order = ordersOf("13900110003").get(0);
        assertEquals("unpaid", order.get("status"));
        // Before the order is paid, no expiry may move.
        assertEquals(expiry, phones.get(1).expireTime);
        state().markPaid((String) order.get("order_id"));
        // Once paid, each expiry grows by 30 days, 30 × 24 × 3600 = 2592000 seconds, allowing 5
        // seconds of slack.
        assertEquals(expiry + 30 * 24 * 3600L, phones.get(0).expireTime, 5);
        assertEquals(expiry + 30 * 24 * 3600L, phones.get(1).expireTime, 5);
        app.back();
        // The renew tab must show the longer time left, 59 days and 23 hours.
        String shown = app.tap("续费").waitFor("59天");
        assertTrue(shown, shown.contains("到期时间：59天23小时"));
    }

    @Test
    public void anOrderOverTheStockOrWithAUsedCouponIsRefusedAndNoneIsMade() {
        AppHost app = SignInTest.signIn("13900110004");
        // The plan's stock is saved so the finally block can put it back for other tests.
        Map<String, Object> plan = state().recharge("r_A30");
        Object stock = plan.get("stock");
        try {
            app.tap("购买").tap("29.90").tap("＋");
            // Stock drops to 1 after two phones were chosen, so the order is refused and the count
            // is pinned back to 1.
            plan.put("stock", 1);
            String refused = payWithAlipay(app.tap("立即支付"));
            assertTrue(refused, refused.contains("[toast] 库存不足"));
            String pinned = app.back().screen();
            assertTrue(pinned, pinned.contains("购买数量\n－\n1\n＋"));
            // At stock 0 even one phone is refused, with the longer message.
            plan.put("stock", 0);
            String none = payWithAlipay(app.tap("立即支付"));
            assertTrue(none, none.contains("[toast] 库存不足，请稍后再试"));
        } finally {
            plan.put("stock", stock);
        }
        // Emptying the user's coupons makes the coupon still chosen on the page unusable, so this
        // order is refused too.
        state().couponsOf(state().userByPhone("13900110004").userId).clear();
        String used = payWithAlipay(app.back().tap("立即支付"));
        assertTrue(used, used.contains("[toast] 优惠券不可用，请重新选择"));
        // None of the refused attempts may leave an order behind.
        assertTrue(ordersOf("13900110004").isEmpty());
    }

    @Test
    public void qrCodePayShowsTheCodeUntilTheOrderIsPaid() {
        synchronized (state()) {
            // The purchase config turns on the QR option; finally removes it under the same lock.
            state().config.put("purchase", new HashMap<>(Map.of("pay_method_qrcode", "dev")));
        }
        try {
            AppHost app = SignInTest.signIn("13900110005");
            app.tap("购买").tap("29.90").tap("立即支付").tap("扫码支付").tap("确认支付");
            String qr = app.waitFor("二维码将在");
            // One phone at 29.90 less a 5.00 discount shows 24.90 beside the code's expiry notice.
            assertTrue(qr, qr.contains("后失效") && qr.contains("24.90"));
            Map<String, Object> order = ordersOf("13900110005").get(0);
            assertEquals("unpaid", order.get("status"));
            state().markPaid((String) order.get("order_id"));
            // Once paid, both the code and the payment sheet must be gone.
            String paid = app.waitFor("支付成功");
            assertTrue(paid, paid.contains("[toast] 支付成功") && !paid.contains("后失效") && !paid.contains("选择支付方式"));
        } finally {
            synchronized (state()) {
                state().config.remove("purchase");
            }
        }
    }
}
