// Part of the server stand-in (stubs/server): the phones' gateway websocket and the streaming calls.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.Router.ApiError;
import standin.Router.Request;
import standin.State.User;

/**
 * The gateway of each region, {@code wss://<host>/gateway/<region>} (a phone's gateway_url): a
 * session sends {"id","op":"auth","data":{user_id, token, device_id, sync_devices, w, h, ...}};
 * the gateway checks the user's token and that the phones are theirs (or lent to them) and running, answers
 * {"id","op":"result","data":{container, encoder, host}} and sends {"op":"offer","data":{sdp}};
 * it takes {"op":"answer"}, records each {"op":"input","data":{cmd}} on the phone and on its
 * sync_devices (mirrored), answers {"op":"game_set_quality"} and on {"op":"close"} sends
 * {"op":"close","data":{"code":0}} and ends. A refused auth gets {"op":"error"} and the end.
 * Frames after auth may come encoded with the user's encrypt key (the app's ncgtools codec).
 * Also (region gateways: BatchRoutes): ROOT, installed apps start / stop, and the gaming
 * SDK's session calls (hang-up, games-playing, release_control), which only acknowledge.
 */
public class GatewayRoutes {
    static final int GATEWAY_AUTH_FAILED = 2201;
    static final int DEVICE_NOT_RUNNING = 2202;

    private final State state;
    private final Supplier<String> origin;

    GatewayRoutes(State state, Supplier<String> origin) {
        this.state = state;
        this.origin = origin;
    }

    void register(Router r) {
        r.socket("/gateway/{region}", req -> new Session(req.param("region")));
        r.post("/api/v2/cloudmobile/devices/root", this::root);
        r.post("/api/v2/cloudmobile/apps", this::apps);
        r.post("/api/v2/game-hang-up", req -> Map.of());
        r.on("PUT", "/api/v2/users/@me/games-playing/{code}", req -> Map.of());
        r.on("DELETE", "/api/v2/users/@me/games-playing/{code}", req -> Map.of());
        r.post("/api/v2/live-room/@me/op/release_control", req -> Map.of());
    }

    private Device own(User u, String id) {
        Device d = state.device(id);
        if (d == null || !d.userId.equals(u.userId)) throw new ApiError(404, DeviceRoutes.DEVICE_NOT_FOUND, "设备不存在");
        return d;
    }

    private List<Device> owned(User u, JsonElement ids) {
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().isEmpty()) throw ApiError.badRequest("请选择设备");
        List<Device> list = new ArrayList<>();
        for (JsonElement id : (JsonArray) ids) list.add(own(u, id.getAsString()));
        return list;
    }

    /** {device_ids, operation: open|close}: ROOT on or off. */
    private Object root(Request req) {
        User u = state.signedIn(req);
        String op = req.str("operation");
        if (!"open".equals(op) && !"close".equals(op)) throw ApiError.badRequest("操作无效");
        synchronized (state) {
            for (Device d : owned(u, req.json().get("device_ids"))) {
                if (!"running".equals(d.containerStatus)) throw new ApiError(400, DEVICE_NOT_RUNNING, "云手机未运行");
            }
            for (Device d : owned(u, req.json().get("device_ids"))) {
                d.root = "open".equals(op);
                d.ops.add("root_" + op);
            }
        }
        return Map.of();
    }

    /** action list: the apps installed on all the phones; start / stop: that app on each phone. */
    private Object apps(Request req) {
        User u = state.signedIn(req);
        String action = req.str("action");
        synchronized (state) {
            List<Device> phones = owned(u, req.json().get("device_ids"));
            if ("list".equals(action)) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map.Entry<String, String> app : phones.get(0).apps.entrySet()) {
                    if (phones.stream().allMatch(d -> d.apps.containsKey(app.getKey()))) {
                        list.add(Map.of("app_name", app.getValue(), "package_name", app.getKey(), "launch_activity", app.getKey() + ".Main"));
                    }
                }
                return Map.of("package_list", list);
            }
            if (!"start".equals(action) && !"stop".equals(action)) throw ApiError.badRequest("操作无效");
            String pkg = req.str("package_name");
            for (Device d : phones) {
                if (!d.apps.containsKey(pkg)) throw ApiError.badRequest("应用未安装");
            }
            for (Device d : phones) {
                if ("start".equals(action)) d.runningApps.add(pkg); else d.runningApps.remove(pkg);
                d.ops.add("app_" + action);
            }
        }
        return Map.of();
    }

    /** One gateway connection: the phone of its auth and the sync_devices mirrored with it. */
    private final class Session extends WebSocketListener {
        private final String region;
        private User user;
        private final List<Device> phones = new ArrayList<>();

        Session(String region) {
            this.region = region;
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject frame;
            try {
                frame = JsonParser.parseString(text.startsWith("{") ? text : decode(text)).getAsJsonObject();
            } catch (RuntimeException e) {
                System.out.println("[stand-in] gateway: ignored frame " + text);
                return;
            }
            String id = frame.has("id") ? frame.get("id").getAsString() : null;
            String op = frame.has("op") ? frame.get("op").getAsString() : "";
            JsonObject data = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
            System.out.println("[stand-in] gateway " + region + " <- " + op);
            if ("auth".equals(op)) {
                auth(ws, id, data);
                return;
            }
            if (user == null) {
                refuse(ws, id, GATEWAY_AUTH_FAILED, "请先认证");
                return;
            }
            switch (op) {
                case "answer":
                    record("answer", null);
                    break;
                case "input":
                    record(null, data.has("cmd") ? data.get("cmd").getAsString() : "");
                    break;
                case "game_set_quality":
                    send(ws, id, "result", Map.of("quality", data.has("quality") ? data.get("quality").getAsString() : ""));
                    break;
                case "close":
                    send(ws, null, "close", Map.of("code", 0, "reason", "会话已结束"));
                    ws.close(1000, "closed");
                    break;
                default:
                    break;
            }
        }

        private void auth(WebSocket ws, String id, JsonObject data) {
            User u = state.userById(str(data, "user_id"));
            if (u == null || u.token == null || !u.token.equals(str(data, "token"))) {
                refuse(ws, id, GATEWAY_AUTH_FAILED, "认证失败，请重新登录");
                return;
            }
            List<String> ids = new ArrayList<>();
            ids.add(str(data, "device_id"));
            if (data.has("sync_devices") && data.get("sync_devices").isJsonArray()) {
                for (JsonElement e : data.getAsJsonArray("sync_devices")) ids.add(e.getAsString());
            }
            Device master;
            synchronized (state) {
                for (String deviceId : ids) {
                    Device d = state.device(deviceId);
                    if (d == null || !(d.userId.equals(u.userId) || u.userId.equals(state.borrower(d.id))) || !region.equals(d.region)) {
                        refuse(ws, id, GATEWAY_AUTH_FAILED, "设备不存在");
                        return;
                    }
                    if (!"running".equals(d.containerStatus)) {
                        refuse(ws, id, DEVICE_NOT_RUNNING, "云手机未运行，请稍后再试");
                        return;
                    }
                    phones.add(d);
                }
                user = u;
                master = phones.get(0);
            }
            record("auth", null);
            send(ws, id, "result", Map.of("container", master.container, "encoder", "h264", "host", "gateway-" + region));
            String sdp = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=" + master.container + "\r\nt=0 0\r\n"
                    + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 127.0.0.1\r\na=mid:0\r\na=setup:actpass\r\n"
                    + "a=ice-ufrag:gw\r\na=sendonly\r\na=rtcp-mux\r\na=rtpmap:96 H264/90000\r\na=framesize:96 "
                    + data.get("w") + "-" + data.get("h") + "\r\n"
                    + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 127.0.0.1\r\na=mid:1\r\na=sendonly\r\n"
                    + "a=rtcp-mux\r\na=rtpmap:111 opus/48000/2\r\n"
                    + "a=candidate:1 1 udp 2122260223 127.0.0.1 9 typ host\r\n";
            send(ws, "offer-" + System.nanoTime(), "offer", Map.of("sdp", sdp, "option", Map.of()));
        }

        /** Adds the event to each phone's stream log, or the input to each phone's inputs. */
        private void record(String event, String input) {
            synchronized (state) {
                for (Device d : phones) {
                    if (event != null) d.stream.add(event);
                    if (input != null) d.inputs.add(input);
                }
            }
        }

        private String decode(String text) throws RuntimeException {
            try {
                byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(user.encrypt.getBytes(StandardCharsets.UTF_8)), 16);
                byte[] in = Base64.getDecoder().decode(text);
                Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(in, 16)));
                return new String(c.doFinal(Arrays.copyOfRange(in, 16, in.length)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalArgumentException("undecodable frame", e);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            ended();
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            ended();
        }

        private synchronized void ended() {
            if (user == null) return;
            System.out.println("[stand-in] gateway " + region + " session closed");
            record("close", null);
            user = null;
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static void refuse(WebSocket ws, String id, int code, String message) {
        send(ws, id, "error", Map.of("errcode", code, "errmsg", message));
        ws.close(1000, "refused");
    }

    private static void send(WebSocket ws, String id, String op, Map<String, Object> data) {
        Map<String, Object> frame = new LinkedHashMap<>();
        if (id != null) frame.put("id", id);
        frame.put("op", op);
        frame.put("data", data);
        ws.send(Router.GSON.toJson(frame));
    }
}
