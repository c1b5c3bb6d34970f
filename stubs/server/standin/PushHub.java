// Part of the server stand-in (stubs/server): the push websocket /push/ws.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.Router.Codes;
import standin.State.User;

/**
 * The push channel. Frames are JSON {"id", "op", "data"}. The app first sends
 * {"id", "op": "auth", "data": {"user_id", "encrypt" or "token", ...}}; every request with an id is
 * answered {"id", "op": "result", "data": {"req_op": op, "code": 0, ...}} (the app's ResponseResult);
 * a refused one gets {"id", "op": "error", "data": {"req_op", "code", "errmsgcn"}}. Events go out as
 * {"op", "data"} without id.
 */
public class PushHub {
    private final State state;
    /** The authenticated socket of each user; a newer one replaces the older. */
    private final Map<String, WebSocket> sockets = new HashMap<>();

    PushHub(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.socket("/push/ws", req -> new Connection());
    }

    /**
     * Sends an event {"op": op, "data": data} to the user's socket; false if they have none. The
     * app (core/ResponseCodec) knows these ops: device_status, device_info, new_devices,
     * device_expired, device_group_changed, device_transfer, order_paid, qrcode_order_created,
     * file_upload_state, message, read_message, top_news, top_news_removed, toast, top_toast,
     * upload_log, drm_time_out_notify, input_action; the fields of each are those its
     * api/push/data/response class reads from "data".
     */
    public boolean push(String userId, String op, Object data) {
        WebSocket ws;
        synchronized (sockets) {
            ws = sockets.get(userId);
        }
        System.out.println("[stand-in] push -> " + op + " to " + userId + (ws == null ? " (not connected)" : ""));
        if (ws == null) return false;
        Map<String, Object> frame = new LinkedHashMap<>();
        frame.put("op", op);
        frame.put("data", data);
        return ws.send(Router.GSON.toJson(frame));
    }

    /** Closes the user's push socket from the server side (as a server restart would); false if none. */
    public boolean drop(String userId) {
        WebSocket ws;
        synchronized (sockets) {
            ws = sockets.remove(userId);
        }
        return ws != null && ws.close(1001, "going away");
    }

    /** True while the user has an authenticated push socket. */
    public boolean isConnected(String userId) {
        synchronized (sockets) {
            return sockets.containsKey(userId);
        }
    }

    private final class Connection extends WebSocketListener {
        private String userId;

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject frame;
            try {
                frame = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) { // not a JSON object
                System.out.println("[stand-in] push: ignored frame " + text);
                return;
            }
            String id = string(frame.get("id"));
            String op = string(frame.get("op"));
            JsonObject data = frame.has("data") && frame.get("data").isJsonObject()
                    ? frame.getAsJsonObject("data") : new JsonObject();
            System.out.println("[stand-in] push <- " + op + (userId == null ? "" : " from " + userId));
            if ("ping".equals(op)) {
                ws.send("{\"op\":\"pong\"}");
                return;
            }
            if ("auth".equals(op)) {
                auth(ws, id, data);
                return;
            }
            if (userId == null) {
                refuse(ws, id, op, "请先登录");
                return;
            }
            reply(ws, id, op, new LinkedHashMap<>());
        }

        private void auth(WebSocket ws, String id, JsonObject data) {
            User u = state.userById(string(data.get("user_id")));
            String encrypt = string(data.get("encrypt"));
            String token = string(data.get("token"));
            boolean ok = u != null && ((encrypt != null && encrypt.equals(u.encrypt))
                    || (token != null && token.equals(u.token)));
            if (!ok) {
                refuse(ws, id, "auth", "推送认证失败");
                ws.close(1008, "auth failed");
                return;
            }
            userId = u.userId;
            synchronized (sockets) {
                sockets.put(userId, ws);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("user_id", userId);
            result.put("games_playing", new Object[0]);
            reply(ws, id, "auth", result);
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            forget(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            forget(ws);
        }

        private void forget(WebSocket ws) {
            if (userId == null) return;
            synchronized (sockets) {
                sockets.remove(userId, ws);
            }
        }
    }

    /** {"id", "op": "result", "data": {"req_op", "code": 0, ...result}}; no answer without an id. */
    private static void reply(WebSocket ws, String id, String reqOp, Map<String, Object> result) {
        if (id == null || id.isEmpty()) return;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("req_op", reqOp);
        data.put("code", 0);
        data.putAll(result);
        Map<String, Object> frame = new LinkedHashMap<>();
        frame.put("id", id);
        frame.put("op", "result");
        frame.put("data", data);
        ws.send(Router.GSON.toJson(frame));
    }

    /** {"id", "op": "error", "data": {"req_op", "code": 1006, "errmsgcn": message}}. */
    private static void refuse(WebSocket ws, String id, String reqOp, String message) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("req_op", reqOp);
        data.put("code", Codes.NOT_LOGGED_IN);
        data.put("errmsgcn", message);
        Map<String, Object> frame = new LinkedHashMap<>();
        if (id != null && !id.isEmpty()) frame.put("id", id);
        frame.put("op", "error");
        frame.put("data", data);
        ws.send(Router.GSON.toJson(frame));
    }

    private static String string(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
