/*
 * Checks the in-app browser: a legal link opens WebViewActivity on the server's policy page, and
 * the page's JavaScript bridge answers calls. Robolectric runs no script, so callBridge invokes
 * the bridge's call method by reflection. It then parses the reply the app evaluates back into the
 * page.
 */
package com.zy16163.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zy16163.cloudphone.activity.WebViewActivity;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.mine.activity.MoreActivity;
import java.lang.reflect.Method;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Job E6: pages in the in-app browser, their JS bridge calls and links to the app's routes. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    @BeforeClass
    public static void standIn() {
        AppHost.server();
    }

    /**
     * What the open page's script does (Robolectric runs no JS): CloudPhoneNative.call(name, data,
     * id); returns the result the app hands to CloudPhoneBridge.onReply(id, result).
     */
    static String callBridge(AppHost app, String name, String data) throws Exception {
        // MessageTest.webView supplies the WebView of the page on top, whose shadow keeps the
        // registered interfaces and the last evaluated script.
        ShadowWebView page = shadowOf(MessageTest.webView(app));
        Object bridge = page.getJavascriptInterface("CloudPhoneNative");
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        // getMethod finds only public methods, but invoking one through a non-public class can
        // still be refused, and setAccessible avoids that.
        call.setAccessible(true);
        // The fixed id "page_1" is what the reply prefix below is matched against.
        call.invoke(bridge, name, data, "page_1");
        app.settle();
        String js = page.getLastEvaluatedJavascript();
        String prefix = "CloudPhoneBridge.onReply(\"page_1\", ";
        assertTrue(js, js.contains(prefix));
        // The reply is cut out between the prefix and the final character. For example,
        // CloudPhoneBridge.onReply("page_1", "{\"a\":1}") gives "{\"a\":1}" in JS string syntax.
        // Wrapping that in brackets and reading element 0 as JSON unescapes it to {"a":1}. A bare
        // null reply becomes a Java null.
        String result = js.substring(js.indexOf(prefix) + prefix.length(), js.length() - 1);
        return "null".equals(result) ? null : new JSONArray("[" + result + "]").getString(0);
    }

    @Test
    public void legalLinkOpensInAppAndItsPageAsksTheBridgeAndOpensAnAppRoute() throws Exception {
        AppHost app = AppHost.launch().tap("《隐私政策》");
        assertEquals(WebViewActivity.class, app.current().getClass());
        assertEquals("https://" + AppHost.server().host() + "/policy.html",
                shadowOf(MessageTest.webView(app)).getLastLoadedUrl());

        String abilities = callBridge(app, "js_abilities", "{}");
        // The list of abilities and its order are compared literally.
        assertEquals("[\"auth_token\",\"download_pic\",\"jump_link\"]",
                new JSONObject(abilities).getJSONArray("abilities").toString());

        // A route path passed to jump_link is answered with "true" and opens MoreActivity.
        assertEquals("true", callBridge(app, "jump_link", "{\"url\":\"/mine/MoreActivity\"}"));
        assertEquals(MoreActivity.class, app.current().getClass());
    }

    @Test
    public void signedInPageGetsTheUsersAuthTokenAndAnUnknownMethodGetsNull() throws Exception {
        AppHost app = SignInTest.signIn("13900013101").tap("我的").tap("关于我们").tap("用户协议");
        String token = new JSONObject(callBridge(app, "auth_token", "{}")).getString("auth_token");
        // The token the page receives must map back to the signed-in user's id on the server.
        assertEquals(AppHost.server().state.userByPhone("13900013101").userId,
                AppHost.server().state.userIdOfAuthToken(token));
        // A method name the bridge does not know is answered with null.
        assertEquals(null, callBridge(app, "share_screen", "{}"));
    }
}
