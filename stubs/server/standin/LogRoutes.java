// Part of the server stand-in (stubs/server): logs the app uploads when push asks for them.
package standin;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import standin.Router.ApiError;
import standin.Router.Request;
import standin.State.User;

/**
 * The push event "upload_log" ({"user_id", "start_time", "end_time" in seconds, "network", "token"})
 * makes the app upload its log files and report each file's url here (plugin/push/LogService).
 */
public class LogRoutes {
    private final State state;

    LogRoutes(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.post("/api/v1/uploaded-log", this::uploadedLog);
    }

    /** {"user_id", "url", "begin_time", "end_time"}: kept in {@link State#uploadedLogs}. */
    private Object uploadedLog(Request req) {
        User u = state.signedIn(req);
        JsonObject body = req.json();
        String url = req.str("url");
        if (url == null || url.isEmpty()) throw ApiError.badRequest("缺少日志地址");
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("user_id", u.userId);
        log.put("url", url);
        log.put("begin_time", body.has("begin_time") ? body.get("begin_time").getAsLong() : 0L);
        log.put("end_time", body.has("end_time") ? body.get("end_time").getAsLong() : 0L);
        synchronized (state) {
            state.uploadedLogs.add(log);
        }
        return new LinkedHashMap<>();
    }
}
