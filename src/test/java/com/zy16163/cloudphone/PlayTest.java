/*
 * Robolectric tests of streaming a cloud phone, its in-stream menu, virtual location and batch
 * control and batch app start. The gateway runs on its own threads, so tests poll each phone's
 * recorded session log (stream) and input log (inputs) with waitUntil while the main looper
 * settles. play and play2 open a phone's details and enter it, waiting until that phone's stream
 * log holds "answer". batchControl stores its AppHost in the static host for the batch tests to
 * keep using.
 */
package com.zy16163.cloudphone;

import static com.zy16163.cloudphone.host.AppHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.game.activity.PlayActivity;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Device;
import standin.State;

/** Jobs B3, B4, B5, B15 (streaming) and B16: a phone's stream, its menu, location, batch control and batch apps. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @BeforeClass
    public static void standIn() {
        // Runs once for the class; every test shares the server, hence a separate account per
        // test.
        AppHost.server();
    }

    /** Waits (real time, the gateway runs on its own threads) until the condition holds. */
    private static void waitUntil(AppHost app, BooleanSupplier done) throws InterruptedException {
        // Polls up to 60 times, 100 ms apart (about six seconds), settling the app between polls;
        // on timeout the failure message is the current screen.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            app.settle();
        }
        if (!done.getAsBoolean()) throw new AssertionError(app.screen());
    }

    /** From the device tab, opens this phone's details and streams it. */
    static AppHost play2(AppHost app, String name, Device d) throws InterruptedException {
        app.tap(name);
        waitUntil(app, () -> app.screen().contains("进入设备"));
        app.tap("进入设备");
        waitUntil(app, () -> d.stream.contains("answer"));
        return app;
    }

    /** Signs in with n phones and streams the first from its details page. */
    private static AppHost play(String phone, int n) throws InterruptedException {
        AppHost app = DeviceTest.withPhones(phone, n);
        app.tap("云手机1");
        waitUntil(app, () -> app.screen().contains("进入设备"));
        app.tap("进入设备");
        Device d = DeviceTest.phones(phone).get(0);
        waitUntil(app, () -> d.stream.contains("answer"));
        return app;
    }

    @Test
    public void aPhoneStreamsTakesATapAndAKeyAndLeavingClosesTheSession() throws InterruptedException {
        AppHost app = play("13900090001", 1);
        assertEquals(PlayActivity.class, app.current().getClass());
        Device d = DeviceTest.phones("13900090001").get(0);
        app.touch("#gaming_view");
        waitUntil(app, () -> !d.inputs.isEmpty());
        // Input count after the touch, so the home key must add at least one more input.
        int taps = d.inputs.size();
        app.tap("主页");
        waitUntil(app, () -> d.inputs.size() > taps);

        app.back().tap("退出");
        waitUntil(app, () -> d.stream.contains("close"));
        // The session log must be exactly these three entries in this order.
        assertEquals(List.of("auth", "answer", "close"), d.stream);
        assertFalse(app.current() instanceof PlayActivity);
    }

    /** An offer asked for before the stream has its view (so no engine) is answered empty: the session falls back to its plain auth. */
    @Test
    public void anOfferThatCannotBeMadeIsAnsweredEmpty() throws InterruptedException {
        java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
        // A new client with no view is asked for an offer; the latch opens only for an empty offer
        // with a null answer.
        new com.zy16163.cloudphone.core.RtcClient().requestOffer((offer, answer) -> {
            if (offer.isEmpty() && answer == null) answered.countDown();
        }, null);
        // Fails if no such answer comes within five seconds.
        assertTrue(answered.await(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test
    public void aPhoneThatStoppedIsRefusedByItsGatewayAndItsRootStaysOff() throws InterruptedException {
        AppHost app = DeviceTest.withPhones("13900090006", 2);
        List<Device> phones = DeviceTest.phones("13900090006");
        app.tap("云手机1");
        waitUntil(app, () -> app.screen().contains("进入设备"));
        // The phone is stopped after its details showed it, so only the gateway can refuse the
        // entry.
        phones.get(0).containerStatus = "stopped";
        app.tap("进入设备");
        waitUntil(app, () -> !(app.current() instanceof PlayActivity));
        String screen = app.screen();
        assertTrue(screen, screen.contains("云手机未运行"));
        // A refused phone's log never gets an answer.
        assertFalse(phones.get(0).stream.contains("answer"));

        // Streaming the other phone, ROOT for it is refused while it is down and the switch goes back.
        app.back();
        play2(app, "云手机2", phones.get(1));
        // Stopped while already streaming; the ROOT request must fail and leave both the phone and
        // the switch off.
        phones.get(1).containerStatus = "stopped";
        menu(app).tap("ROOT");
        assertFalse(phones.get(1).root);
        screen = app.screen();
        assertTrue(screen, screen.contains("云手机未运行"));
        assertFalse(((android.widget.CompoundButton) app.current().findViewById(com.zy16163.cloudphone.R.id.rootSwitch)).isChecked());
    }

    @Test
    public void theMenuSwitchesToAnotherPhoneAndTogglesRoot() throws InterruptedException {
        AppHost app = play("13900090002", 2);
        List<Device> phones = DeviceTest.phones("13900090002");
        menu(app);
        // Picking another phone in the menu starts its session and closes the first one's.
        app.tap("云手机2");
        waitUntil(app, () -> phones.get(1).stream.contains("answer"));
        waitUntil(app, () -> phones.get(0).stream.contains("close"));

        menu(app).tap("ROOT");
        assertTrue(phones.get(1).root);
        // A second ROOT tap turns root off again.
        app.tap("ROOT");
        assertFalse(phones.get(1).root);
    }

    @Test
    public void nextAndPreviousSwitchPhonesBeforeTheMenuWasOpened() throws InterruptedException {
        AppHost app = play("13900090007", 2);
        List<Device> phones = DeviceTest.phones("13900090007");
        app.tap("下一台");
        waitUntil(app, () -> phones.get(1).stream.contains("answer") && phones.get(0).stream.contains("close"));
        app.tap("上一台");
        // The first phone must stream again after its close; for a log answer, close, …, answer,
        // the last answer's index lies past the close.
        waitUntil(app, () -> phones.get(0).stream.lastIndexOf("answer") > phones.get(0).stream.indexOf("close"));
    }

    @Test
    public void aPointChosenOnTheMapReachesThePhone() throws Exception {
        AppHost app = play("13900090003", 1);
        Device d = DeviceTest.phones("13900090003").get(0);
        menu(app).tap("虚拟定位");
        // Robolectric runs no page scripts: the test does what the map page does on a tap.
        Object page = org.robolectric.Shadows.shadowOf(webView(app.current().getWindow().getDecorView())).getJavascriptInterface("CloudPhoneNative");
        java.lang.reflect.Method call = page.getClass().getMethod("call", String.class, String.class, String.class);
        // The call method may not be reachable by reflection without this.
        call.setAccessible(true);
        // Sends the map's click with the chosen coordinates, as the page would.
        call.invoke(page, "map.clickLocation", "{\"lng\":121.497,\"lat\":31.244}", "");
        app.settle().tap("保存位置");
        // The phone must receive the saved point with six decimals per coordinate.
        waitUntil(app, () -> d.inputs.contains("13 121.497000 31.244000"));
    }

    @Test
    public void batchControlMirrorsTheMastersInputToTheOtherPhones() throws InterruptedException {
        List<Device> phones = batchControl("13900090004");
        // Input counts per phone before the touch on the master's view.
        int[] before = phones.stream().mapToInt(d -> d.inputs.size()).toArray();
        AppHost app = host;
        app.touch("#gaming_view");
        for (int i = 0; i < 3; i++) {
            int n = before[i];
            Device d = phones.get(i);
            // Every phone, not just the master, must log a new input.
            waitUntil(app, () -> d.inputs.size() > n);
        }
        app.back().tap("退出");
        // Leaving must close the session of every controlled phone.
        for (Device d : phones) waitUntil(app, () -> d.stream.contains("close"));
    }

    @Test
    public void batchStartAnAppOnTheControlledPhones() throws InterruptedException {
        List<Device> phones = batchControl("13900090005");
        menu(host).tap("批量启动应用");
        waitUntil(host, () -> host.screen().contains("微信"));
        host.tap("微信").tap("启动应用");
        // The chosen app's package must be running on every controlled phone.
        for (Device d : phones) assertTrue(d.runningApps.contains("com.tencent.mm"));
    }

    /**
     * Set by batchControl; the batch tests use it after calling that method.
     */
    private static AppHost host;

    /** Three phones, the third in another region; batch control from the device tab with the first as master. */
    private static List<Device> batchControl(String phone) throws InterruptedException {
        AppHost app = DeviceTest.withPhones(phone, 3);
        host = app;
        List<Device> phones = DeviceTest.phones(phone);
        // The third phone is put in another region before control starts.
        phones.get(2).region = "gz";
        app.tap("#menuIcon").tap("批量控制");
        waitUntil(app, () -> app.screen().contains("云手机3"));
        app.tap("#select_all").tap("同步操作");
        waitUntil(app, () -> app.screen().contains("开始控制"));
        app.tap("云手机1").tap("开始控制");
        // The master is streamed while the third phone, in the other region, only needs its auth.
        waitUntil(app, () -> phones.get(0).stream.contains("answer") && phones.get(2).stream.contains("auth"));
        // For the second phone only the auth entry is checked.
        assertTrue(phones.get(1).stream.contains("auth"));
        return phones;
    }

    /** Opens the in-stream menu with a touch on the floating ball (its icon shows the side it rests on). */
    private static AppHost menu(AppHost app) {
        // The ball shows one of these icons at a time; AppHost.touch throws AssertionError for one
        // not shown, so each is tried in turn.
        for (String icon : new String[] {"#CENTER_ICON", "#LEFT_ICON", "#RIGHT_ICON"}) {
            try {
                return app.touch(icon);
            } catch (AssertionError notShown) {
                // the ball shows one icon at a time
            }
        }
        throw new AssertionError("no ball on:\n" + app.screen());
    }

    private static android.webkit.WebView webView(android.view.View v) {
        // Depth-first search that returns the first WebView found, or null when the tree has none.
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = webView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
