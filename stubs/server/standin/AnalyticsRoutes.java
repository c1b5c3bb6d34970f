// Part of the server stand-in (stubs/server): the backend of the analytics SDK (fcount).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import standin.Router.ApiError;
import standin.Router.Reply;
import standin.Router.Request;

/**
 * The SDK's project config, computed from the app key it sends (X-Auth-Token, Base64 of the
 * project name), and the log upload that config points at, which keeps the events in
 * {@link State#analyticsEvents}. The credentials handed out are signed with a key of this run, so
 * an upload is checked without remembering them.
 */
public class AnalyticsRoutes {
    private static final Gson EVENTS = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Type EVENT = new TypeToken<Map<String, Object>>() { }.getType();

    private final State state;
    /** "https://host", for the upload address handed out. */
    private final Supplier<String> origin;
    private final byte[] signingKey = new byte[32];

    AnalyticsRoutes(State state, Supplier<String> origin) {
        this.state = state;
        this.origin = origin;
        new SecureRandom().nextBytes(signingKey);
    }

    void register(Router r) {
        r.get("/sdk/project_config", this::projectConfig);
        r.post("/sdk/logs/{project}", this::upload);
    }

    /** {"status": "ok", "data": {...}}, or {"status": "unauthorized"} for a key naming no project. */
    private Object projectConfig(Request req) {
        String project = projectOf(req.header("X-Auth-Token"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (project == null) {
            answer.put("status", "unauthorized");
            return answer;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("proxima_url", origin.get() + "/sdk/logs/" + project);
        data.put("proxima_auth_user", authUser(project));
        data.put("proxima_auth_token", sign("token", project));
        data.put("project_name", project);
        data.put("project_secret", sign("secret", project));
        answer.put("status", "ok");
        answer.put("data", data);
        return answer;
    }

    /** A JSON array of events (gzip when X-Content-Encoding says so), each with its project and secret. */
    private Object upload(Request req) {
        String project = req.param("project");
        if (!authUser(project).equals(req.header("X-Auth-User"))
                || !sign("token", project).equals(req.header("X-Auth-Token"))) {
            return new Reply(401, "application/json; charset=utf-8", "{\"status\":\"unauthorized\"}");
        }
        byte[] body = "gzip".equalsIgnoreCase(req.header("X-Content-Encoding")) ? gunzip(req.raw) : req.raw;
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw ApiError.badRequest("请求格式错误");
        }
        if (!parsed.isJsonArray()) throw ApiError.badRequest("请求格式错误");
        JsonArray list = parsed.getAsJsonArray();
        String secret = sign("secret", project);
        List<Map<String, Object>> events = new ArrayList<>();
        for (JsonElement e : list) {
            if (!e.isJsonObject()) throw ApiError.badRequest("请求格式错误");
            JsonObject event = e.getAsJsonObject();
            if (!project.equals(string(event, "project")) || !secret.equals(string(event, "secret"))) {
                return new Reply(403, "application/json; charset=utf-8", "{\"status\":\"forbidden\"}");
            }
            event.remove("secret");
            events.add(EVENTS.fromJson(event, EVENT));
        }
        synchronized (state) {
            state.analyticsEvents.addAll(events);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "ok");
        answer.put("accepted", events.size());
        return answer;
    }

    /** The project a key names: its Base64 text, letters, digits, '-' and '_' only; else null. */
    static String projectOf(String appKey) {
        if (appKey == null || appKey.isBlank()) return null;
        String name;
        try {
            name = new String(Base64.getMimeDecoder().decode(appKey), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return name.matches("[A-Za-z0-9_-]+") ? name : null;
    }

    private static String authUser(String project) {
        return "fcount-" + project;
    }

    private String sign(String kind, String project) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal((kind + ":" + project).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static byte[] gunzip(byte[] data) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw ApiError.badRequest("请求体无法解压");
        }
    }
}
