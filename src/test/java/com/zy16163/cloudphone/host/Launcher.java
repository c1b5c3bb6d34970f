package com.zy16163.cloudphone.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Device;
import standin.StandInServer;
import standin.State;

/**
 * The start command's entry (start.sh): boots the app as Android would, with the server stand-in
 * running, prints what the screen shows, then reads commands from standard input:
 * "tap TEXT" (or "tap #viewId"), "touch TEXT" (or "touch #viewId"), "type HINT = VALUE", "back", "screen", "quit",
 * and "server ..." commands that act as the server's operator for the signed-in user (README). The phone's
 * external storage is the folder sdcard/ of the working directory.
 */
public final class Launcher {
    public static void main(String[] args) {
        // Session carries the Robolectric runner, so the whole interactive loop runs inside one
        // test method; each failure's stack trace goes to standard error.
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exits with 0 only when the run had no failures; exiting explicitly also stops any
        // threads still running.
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
            // Resolved against the working directory and made absolute, so the printed path shows
            // exactly where the app's files land.
            File sdcard = new File("sdcard").getAbsoluteFile();
            // Mounted before launch, so the app sees this folder from its first start.
            AppHost.mountStorage(sdcard.getPath());
            System.out.println("[host] the phone's storage is " + sdcard);
            AppHost app = AppHost.launch();
            show(app);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            // readLine gives null at end of input, which ends the session as "quit" does; the test
            // then returns normally.
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // A blank line neither runs anything nor reprints the screen.
                if (line.isEmpty()) continue;
                if (line.equals("quit")) break;
                // A failed command is printed and the session goes on. This covers an assertion
                // error or a runtime exception, such as the NumberFormatException from "server
                // phones x"; other errors still end the test.
                try {
                    // Each prefix includes its space, so a bare "tap" or "server" falls through to
                    // the help text.
                    if (line.startsWith("tap ")) app.tap(line.substring(4).trim());
                    else if (line.startsWith("touch ")) app.touch(line.substring(6).trim());
                    else if (line.startsWith("server ")) server(line.substring(7).trim().split("\\s+", 2));
                    else if (line.equals("screen")) app.passASecond();
                    else if (line.startsWith("type ") && line.contains("=")) {
                        // Only the first "=" separates, so the value may contain more: "type Code
                        // = a=b" types "a=b" into the field hinted "Code".
                        String[] kv = line.substring(5).split("=", 2);
                        app.type(kv[0].trim(), kv[1].trim());
                    } else if (line.equals("back")) app.back();
                    else System.out.println("[host] commands: tap TEXT | touch TEXT | type HINT = VALUE | back | screen | quit"
                            + " | server phones N | server codes TYPE DAYS N | server message TEXT | server status NAME STATUS");
                } catch (AssertionError | RuntimeException e) {
                    System.out.println("[host] " + e.getMessage());
                }
                // The screen is printed after every non-blank command, even one that failed or
                // printed help.
                show(app);
            }
        }

        /** The server's operator, for the user the app is signed in as (the token of its last request); pays no order. */
        private static void server(String[] command) {
            StandInServer server = AppHost.server();
            State state = server.state;
            // The user is found by the bearer token of the app's last request, with the "Bearer "
            // prefix stripped; when no user matches, only a notice is printed and nothing changes.
            String auth = server.lastHeader("Authorization");
            State.User user = state.userByToken(auth == null ? null : auth.replaceFirst("^Bearer ", ""));
            // Words after the subcommand, split on spaces; "message" uses command[1] whole
            // instead, so its text keeps its spaces.
            String[] args = command.length > 1 ? command[1].split("\\s+") : new String[0];
            if (user == null) {
                System.out.println("[server] no user is signed in");
            } else if (command[0].equals("phones") && args.length == 1) {
                List<String> names = new ArrayList<>();
                for (Device d : state.addDevices(user.userId, Integer.parseInt(args[0]))) names.add(d.name);
                // The "new_devices" push, with an empty payload, is sent only after the new
                // devices already exist in the state.
                server.push(user.userId, "new_devices", Map.of());
                System.out.println("[server] " + user.phone + " has new running phones: " + String.join(", ", names));
            } else if (command[0].equals("codes") && args.length == 3) {
                // Arguments come in the order TYPE, DAYS, N, as the help text gives them: "codes
                // vip 30 5" passes "vip", 30 and 5.
                List<String> codes = state.issueExchangeCodes(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                System.out.println("[server] exchange codes (type " + args[0] + ", " + args[1] + " days): " + String.join(" ", codes));
            } else if (command[0].equals("message") && command.length > 1) {
                server.messages.send(user.userId, command[1], command[1], null);
                System.out.println("[server] message to " + user.phone + ": " + command[1]);
            } else if (command[0].equals("status") && args.length == 2) {
                Device phone = null;
                // The search and the status change happen under the state's lock; when names
                // repeat, the loop keeps the last phone with that name, and that one is changed.
                synchronized (state) {
                    for (Device d : state.devicesOf(user.userId)) {
                        if (d.name.equals(args[0])) phone = d;
                    }
                    if (phone != null) phone.containerStatus = args[1];
                }
                // An unknown name changes nothing and pushes nothing.
                if (phone == null) {
                    System.out.println("[server] " + user.phone + " has no phone named " + args[0]);
                    return;
                }
                // The push is sent after the lock is released; phone still refers to the device
                // just changed.
                server.push(user.userId, "device_status", Map.of("id", phone.id, "container", phone.container, "container_status", args[1]));
                System.out.println("[server] " + phone.name + " of " + user.phone + " is now " + args[1]);
            } else {
                System.out.println("[server] commands: phones N | codes TYPE DAYS N | message TEXT | status NAME STATUS");
            }
        }

        private static void show(AppHost app) {
            // Before any activity exists, the header shows "(no activity)".
            System.out.println("===== " + (app.current() == null ? "(no activity)" : app.current().getClass().getSimpleName()) + " =====");
            System.out.print(app.screen());
            System.out.println("=====");
        }
    }
}
