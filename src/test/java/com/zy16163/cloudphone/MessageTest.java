/*
 * Tests the message center against the server's message routes. Messages are sent straight into a
 * user's inbox, and the tests then check the list, its read marks, live arrival of a new message,
 * the detail page in WebViewActivity, and paging back to the oldest message. readStatus looks a
 * message up by id in the server's list. webView searches the current window's view tree for the
 * in-app browser. userId and webView are package-private, so other tests in the package can call
 * them.
 */
package com.zy16163.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.zy16163.cloudphone.activity.WebViewActivity;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.message.activity.MessageListActivity;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.MessageRoutes;

/** Job E5: the inbox (Mine tab, 消息中心), marking read, opening a message's page. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @BeforeClass
    public static void standIn() {
        AppHost.server();
    }

    private static MessageRoutes messages() {
        return AppHost.server().messages;
    }

    static String userId(String phone) {
        return AppHost.server().state.userByPhone(phone).userId;
    }

    private static int readStatus(String userId, String messageId) {
        for (Map<String, Object> m : messages().messages(userId)) {
            // A missing id fails the test instead of returning a default status.
            if (messageId.equals(m.get("id"))) return (Integer) m.get("read_status");
        }
        throw new AssertionError("no message " + messageId);
    }

    /** The in-app browser's page on the current screen. */
    static WebView webView(AppHost app) {
        return find(app.current().getWindow().getDecorView());
    }

    private static WebView find(View v) {
        // Searches depth-first in child order and returns the first WebView found, or null when
        // the tree has none.
        if (v instanceof WebView) return (WebView) v;
        if (!(v instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            WebView w = find(g.getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** Lets this much of the app's time pass (a user waiting), then settles. */
    @Test
    public void inboxShowsUnreadTakesPushedMessagesAndMarksRead() {
        AppHost app = SignInTest.signIn("13900013001");
        String uid = userId("13900013001");
        String upkeep = messages().send(uid, "系统维护通知", "<p>今晚 23:00 维护</p>", null);
        // This body contains an image tag, and the list shows its text with [图片] in the tag's
        // place.
        messages().send(uid, "续费优惠", "全场八折<img src=\"a.png\"/>", null);

        DeviceTest.waitFor(app.tap("我的").tap("消息中心"), 1000);
        assertEquals(MessageListActivity.class, app.current().getClass());
        String screen = app.screen();
        assertTrue(screen, screen.contains("系统维护通知") && screen.contains("全场八折[图片]"));
        assertTrue(screen, screen.contains("[未读]") && !screen.contains("[已读]"));

        // This message is sent after the list is open. A settle alone brings it onto the screen,
        // with no refresh tap.
        messages().send(uid, "新设备已到账", "您的云手机已开通", null);
        app.settle();
        assertTrue(app.screen(), app.screen().contains("新设备已到账"));

        app.tap("系统维护通知");
        // Opening a message sets read_status to 1 on the server. Its page is loaded from
        // /app/message/<id>?zyf=1 on the server's host.
        assertEquals(1, readStatus(uid, upkeep));
        assertEquals(WebViewActivity.class, app.current().getClass());
        assertEquals("https://" + AppHost.server().host() + "/app/message/" + upkeep + "?zyf=1",
                shadowOf(webView(app)).getLastLoadedUrl());
        // Back on the list, the opened message now shows [已读].
        assertTrue(app.back().screen(), app.screen().contains("[已读]"));

        // 全部已读 sets read_status to 1 on every message, and no [未读] mark remains on screen.
        app.tap("全部已读");
        for (Map<String, Object> m : messages().messages(uid)) assertEquals(1, m.get("read_status"));
        assertFalse(app.screen(), app.screen().contains("[未读]"));
    }

    @Test
    public void olderMessagesLoadPageByPageToTheFirst() {
        AppHost app = SignInTest.signIn("13900013002");
        String uid = userId("13900013002");
        // Twenty-five messages are sent in order, 第1条 to 第25条. Two scrolls to the end load older
        // pages until the first two appear.
        for (int i = 1; i <= 25; i++) messages().send(uid, "第" + i + "条消息", "内容" + i, null);

        DeviceTest.waitFor(app.tap("我的").tap("消息中心"), 1000).scrollToEnd().scrollToEnd();
        String screen = app.screen();
        assertTrue(screen, screen.contains("第1条消息") && screen.contains("第2条消息"));
    }
}
