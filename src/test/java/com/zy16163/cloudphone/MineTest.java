/*
 * Drives the signed-in app through the main screen's tabs and the pages the Mine tab opens,
 * checking the visible text and which activity ends on top. Each test signs in through
 * SignInTest.signIn with its own phone number, so the accounts kept in state() never overlap
 * between tests. Tests read or change that shared state to set up data or to check what the app
 * sent, taking state()'s lock when they write to it or read its lists. Navigation chains
 * AppHost.tap, back and type, and screen returns the visible text the assertions search.
 */
package com.zy16163.cloudphone;

import static com.zy16163.cloudphone.host.AppHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import com.zy16163.cloudphone.activity.MainActivity;
import com.zy16163.cloudphone.activity.WebViewActivity;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.account.activity.LoginActivity;
import com.zy16163.cloudphone.plugin.mine.activity.AboutUsActivity;
import com.zy16163.cloudphone.plugin.mine.activity.FeedBackActivity;
import com.zy16163.cloudphone.plugin.mine.activity.HelpAndFeedBackActivity;
import com.zy16163.cloudphone.plugin.mine.activity.HistoryOrderActivity;
import com.zy16163.cloudphone.plugin.mine.activity.MoreActivity;
import com.zy16163.cloudphone.plugin.mine.activity.SettingActivity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.State;

/** Jobs A9, E1, E2, A7, E3, E4, D5: the main screen, its Mine tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Calls AppHost.server() once before any test of the class, so it has run before the tests use
     * state().
     */
    @BeforeClass
    public static void standIn() {
        AppHost.server();
    }

    @Test
    public void tabsSwitchTheDeviceMenuOpensBuyAndBackKeepsTheApp() {
        AppHost app = SignInTest.signIn("13900040001");
        // Each tab is recognised by a word only its page shows, and the menu's buy entry must
        // reach the payment button.
        assertTrue(app.tap("续费").screen().contains("立即续费"));
        assertTrue(app.tap("我的").screen().contains("设置"));
        assertTrue(app.tap("云手机").screen().contains("我的设备"));
        assertTrue(app.tap("#menuIcon").tap("购买设备").screen().contains("立即支付"));
        // Back from the purchase page must land on MainActivity and leave it running instead of
        // closing the app.
        app.back();
        assertEquals(MainActivity.class, app.current().getClass());
        assertFalse(app.current().isFinishing());
    }

    @Test
    public void turningThePhoneShowsOneTabNotTheOldOnesUnderANewOne() {
        AppHost app = SignInTest.signIn("13900040020");
        // Rotated while on the Mine tab, the screen is expected to show the device tab alone, with
        // no Mine page still drawn beneath it.
        String turned = app.tap("我的").rotate().screen();
        assertTrue(turned, turned.contains("我的设备") && !turned.contains("设置"));
    }

    @Test
    public void aPaidOrderOfExchangeCodesShowsItsCodesOnMain() {
        AppHost app = SignInTest.signIn("13900040009");
        // The message carries the order, the plan's name and days, and two codes; the main screen
        // must join name and days as 安卓标准版-30天 and list the codes one per line.
        Map<String, Object> paid = Map.of("order_id", "order1", "expire_time", 1900000000L,
                "recharge_type", Map.of("name", "安卓标准版", "mobile_type", "A"), "recharge", Map.of("days", 30),
                "exchange_codes", List.of("CODE-AAA", "CODE-BBB"));
        // The push must report success for the user found by phone before the screen is checked.
        assertTrue(AppHost.server().push(state().userByPhone("13900040009").userId, "order_paid", paid));
        String shown = app.settle().screen();
        // The push frame travels on its own socket: wait for it a little longer than for HTTP.
        for (int i = 0; i < 20 && !shown.contains("支付成功"); i++) shown = app.settle().screen();
        assertTrue(shown, shown.contains("支付成功") && shown.contains("CODE-AAA\nCODE-BBB") && shown.contains("安卓标准版-30天"));
    }

    @Test
    public void mineTabShowsTheFetchedAccountAndItsEntriesOpen() {
        AppHost app = SignInTest.signIn("13900040002");
        State.User user = state().userByPhone("13900040002");
        // The nickname is changed under state()'s lock, the same lock last and the other tests
        // take when touching state.
        synchronized (state()) {
            user.nickname = "小明";
        }
        String mine = app.tap("我的").screen();
        // The phone number is shown masked, keeping its first three and last four digits:
        // 13900040002 becomes 139****0002.
        assertTrue(mine, mine.contains("小明") && mine.contains("139****0002") && mine.contains("ID：" + user.userId));
        // Each entry is checked by the activity it opens, with back returning to the Mine tab
        // between taps.
        assertEquals(HistoryOrderActivity.class, app.tap("我的订单").current().getClass());
        assertEquals(HelpAndFeedBackActivity.class, app.back().tap("帮助与反馈").current().getClass());
        assertEquals(AboutUsActivity.class, app.back().tap("关于我们").current().getClass());
        assertEquals(SettingActivity.class, app.back().tap("设置").current().getClass());
    }

    @Test
    public void settingsOpenThePersonalInformationPageAndMore() {
        // The account-and-security entry in settings opens a web page, not a native screen.
        AppHost app = SignInTest.signIn("13900040003").tap("我的").tap("设置").tap("账号与安全");
        assertEquals(WebViewActivity.class, app.current().getClass());
        String url = app.current().getIntent().getStringExtra(WebViewActivity.EXTRA_URL);
        // The page address must name the personal-information path and carry this user's id as
        // user_id.
        assertTrue(url, url.contains("/app/personal_information") && url.contains("user_id=" + state().userByPhone("13900040003").userId));
        assertEquals(MoreActivity.class, app.back().tap("更多").current().getClass());
        assertTrue(app.screen().contains("注销账号"));
    }

    @Test
    public void logOutAfterConfirmingReturnsToSignInAndTheNextStartAsksAgain() {
        // Cancelling the confirmation must leave the user on the settings page.
        AppHost app = SignInTest.signIn("13900040004").tap("我的").tap("设置").tap("退出登录").tap("取消");
        assertEquals(SettingActivity.class, app.current().getClass());
        app.tap("退出登录").tap("确定");
        assertEquals(LoginActivity.class, app.current().getClass());
        // Closing and launching again checks that the sign-out holds on a fresh start, not only in
        // the current activity.
        app.close();
        assertEquals(LoginActivity.class, AppHost.launch().current().getClass());
    }

    @Test
    public void aboutUsShowsVersionQqGroupAndTheHiddenApkInfo() throws Exception {
        // The expected version is read from the package manager, so the test follows whatever
        // versionName the build sets.
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        // The about config supplies the group number the page must show and copy to the clipboard.
        state().config.put("about", new HashMap<>(Map.of("qq", "123456789")));
        AppHost app = SignInTest.signIn("13900040005").tap("我的").tap("关于我们");
        assertTrue(app.screen(), app.screen().contains("版本号：" + version));
        // Tapping the group line must show a copied toast, and the clipboard's first item must
        // hold the bare number.
        assertTrue(app.tap("官方QQ群：123456789").screen().contains("复制成功"));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Four taps on the logo open a dialog with the package's version name; 确定 closes it before
        // the agreement link is tapped.
        assertTrue(app.tap("#app_logo", 4).screen().contains("[VersionName]：" + version));
        app.tap("确定").tap("用户协议");
        assertEquals(WebViewActivity.class, app.current().getClass());
    }

    @Test
    public void feedbackTypedAndSentArrivesAtTheStandIn() {
        AppHost app = SignInTest.signIn("13900040006").tap("我的").tap("帮助与反馈");
        // The help page must list the title of the first entry in state().questions.
        assertTrue(app.screen(), app.screen().contains((String) state().questions.get(0).get("title")));
        app.tap("意见反馈").type("请描述您遇到的问题", "画面卡住了").type("请输入手机号/邮箱", "13900040006").tap("提交");
        assertEquals(app.screen(), HelpAndFeedBackActivity.class, app.current().getClass());
        // The newest stored feedback is the one just sent, and it must carry the typed text, the
        // contact and the signed-in user's id.
        Map<String, Object> sent = last(state().feedbacks);
        assertEquals("画面卡住了", sent.get("description"));
        assertEquals("13900040006", sent.get("contact"));
        assertEquals(state().userByPhone("13900040006").userId, sent.get("user_id"));
    }

    @Test
    public void feedbackWithABlankDescriptionOrContactIsNotSentAndLongTextIsCut() {
        AppHost app = SignInTest.signIn("13900040007").tap("我的").tap("帮助与反馈").tap("意见反馈");
        // The feedback count before the two blank submits; neither may add to it.
        int before = state().feedbacks.size();
        // A description of only spaces and a newline counts as blank, as does a contact of two
        // spaces; each submit is refused and the form stays open.
        app.type("请描述您遇到的问题", " \n ").type("请输入手机号/邮箱", "13900040007").tap("提交");
        app.type("请描述您遇到的问题", "无法连接").type("请输入手机号/邮箱", "  ").tap("提交");
        assertEquals(FeedBackActivity.class, app.current().getClass());
        assertEquals(before, state().feedbacks.size());

        // 很 长 is three characters, so 300 copies make 900; the field keeps 500 and its counter
        // reads 500/500.
        app.type("请描述您遇到的问题", "很 长".repeat(300));
        assertTrue(app.screen(), app.screen().contains("500/500"));
    }

    @Test
    public void orderHistoryListsThePaidOrdersPageByPage() {
        AppHost app = SignInTest.signIn("13900040008");
        State.User user = state().userByPhone("13900040008");
        // Twenty-one orders named 云手机月卡1 to 云手机月卡21 are created and paid one by one, then one more
        // is left unpaid.
        for (int i = 1; i <= 21; i++) {
            state().markPaid((String) state().newOrder(user, "云手机月卡" + i, 1, "29.90", 30).get("order_id"));
        }
        state().newOrder(user, "未支付的订单", 1, "9.90", 7);
        app.tap("我的").tap("我的订单");
        String first = app.screen();
        // The first screen shows the newest paid order, 云手机月卡21, with its price and 30 days times
        // a count of 1.
        assertTrue(first, first.contains("云手机月卡21") && first.contains("¥29.90") && first.contains("30天 × 1"));
        // Two scrolls to the end load the later pages; the trailing newline keeps 云手机月卡1 from
        // matching inside 云手机月卡10 to 云手机月卡19 or 云手机月卡21.
        String end = app.scrollToEnd().scrollToEnd().screen();
        assertTrue(end, end.contains("云手机月卡1\n"));
        // Unpaid orders must never appear in the history.
        assertFalse(end, end.contains("未支付的订单"));
    }

    /**
     * Returns the newest element while holding state()'s lock; on an empty list the get throws
     * IndexOutOfBoundsException.
     */
    private static Map<String, Object> last(List<Map<String, Object>> list) {
        synchronized (state()) {
            return list.get(list.size() - 1);
        }
    }
}
