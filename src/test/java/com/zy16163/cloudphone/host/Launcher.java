package com.zy16163.cloudphone.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's entry (start.sh): boots the app as Android would, with the server stand-in
 * running, prints what the screen shows, then reads commands from standard input:
 * "tap TEXT" (or "tap #viewId"), "type HINT = VALUE", "back", "screen", "quit".
 */
public final class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @BeforeClass
        public static void standIn() {
            System.out.println("[host] server stand-in at " + AppHost.server().host());
        }

        @Test
        public void run() throws Exception {
            AppHost app = AppHost.launch();
            show(app);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                if (line.equals("quit")) break;
                try {
                    if (line.startsWith("tap ")) app.tap(line.substring(4).trim());
                    else if (line.startsWith("type ") && line.contains("=")) {
                        String[] kv = line.substring(5).split("=", 2);
                        app.type(kv[0].trim(), kv[1].trim());
                    } else if (line.equals("back")) app.back();
                    else if (!line.equals("screen")) System.out.println("[host] commands: tap TEXT | type HINT = VALUE | back | screen | quit");
                } catch (AssertionError | RuntimeException e) {
                    System.out.println("[host] " + e.getMessage());
                }
                show(app);
            }
        }

        private static void show(AppHost app) {
            System.out.println("===== " + (app.current() == null ? "(no activity)" : app.current().getClass().getSimpleName()) + " =====");
            System.out.print(app.screen());
            System.out.println("=====");
        }
    }
}
