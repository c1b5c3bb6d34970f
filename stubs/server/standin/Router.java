// Part of the server stand-in (stubs/server): maps (method, path pattern) to handlers.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Routes requests to handlers. A pattern is a path whose segments may be "{name}" (a whole segment)
 * or carry one inside them, like "86-{phone}". A handler returns the data to answer as JSON (HTTP
 * 200), a {@link Reply} for other text, a MockResponse for bytes, or throws {@link ApiError} for a business error.
 */
public class Router {

    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** Builds the server side of a websocket for an upgrade request. */
    public interface SocketHandler {
        WebSocketListener open(Request req) throws Exception;
    }

    /** What a handler sees of a request. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> query;
        public final Headers headers;
        public final String body;
        /** The body as sent (for bodies that are not text). */
        public final byte[] raw;

        Request(String method, String path, Map<String, String> params, Map<String, String> query,
                Headers headers, byte[] raw) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.query = query;
            this.headers = headers;
            this.body = new String(raw, StandardCharsets.UTF_8);
            this.raw = raw;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name);
        }

        /** The token of "Authorization: Bearer <token>", or null. */
        public String bearer() {
            String h = header("Authorization");
            if (h == null || !h.startsWith("Bearer ")) return null;
            return h.substring("Bearer ".length()).trim();
        }

        /** The body as a JSON object; an empty body is an empty object, other JSON is refused. */
        public JsonObject json() {
            if (body == null || body.isBlank()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // falls through to the error below
            }
            throw ApiError.badRequest("请求格式错误");
        }

        /** A string field of the JSON body, or null when absent or null. */
        public String str(String key) {
            JsonElement e = json().get(key);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public boolean bool(String key) {
            JsonElement e = json().get(key);
            return e != null && !e.isJsonNull() && e.getAsBoolean();
        }
    }

    /** A non-JSON or non-200 answer. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final String body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s);
        }

        public static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s);
        }
    }

    /** A business error: HTTP 4xx with body {"errcode": code, "errmsgcn": message}. */
    public static class ApiError extends RuntimeException {
        public final int status;
        public final int errcode;

        public ApiError(int status, int errcode, String message) {
            super(message);
            this.status = status;
            this.errcode = errcode;
        }

        public static ApiError badRequest(String message) {
            return new ApiError(400, Codes.BAD_REQUEST, message);
        }
    }

    /** The errcodes the stand-in answers. 1006 and 2104 are the app's; the others are ours. */
    public static final class Codes {
        public static final int BAD_REQUEST = 1001;
        public static final int NOT_FOUND = 1004;
        public static final int NOT_LOGGED_IN = 1006;
        public static final int BAD_PHONE = 2001;
        public static final int BAD_CAPTCHA = 2002;
        public static final int UNSUPPORTED_LOGIN = 2003;
        public static final int ACCOUNT_CANCELLING = 2104;
        public static final int INTERNAL = 9999;

        private Codes() {
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Object handler;

        Route(String method, String pattern, Object handler) {
            this.method = method;
            this.segments = pattern.substring(1).split("/", -1);
            this.handler = handler;
        }

        /** The path params if the path matches, else null. */
        Map<String, String> match(String path) {
            String[] parts = path.substring(1).split("/", -1);
            if (parts.length != segments.length) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String seg = segments[i];
                int open = seg.indexOf('{');
                if (open < 0) {
                    if (!seg.equals(parts[i])) return null;
                    continue;
                }
                int close = seg.indexOf('}', open);
                String prefix = seg.substring(0, open);
                String suffix = seg.substring(close + 1);
                String part = parts[i];
                if (!part.startsWith(prefix) || !part.endsWith(suffix)
                        || part.length() <= prefix.length() + suffix.length()) return null;
                params.put(seg.substring(open + 1, close),
                        part.substring(prefix.length(), part.length() - suffix.length()));
            }
            return params;
        }
    }

    static final Gson GSON = new Gson();
    private final List<Route> routes = new ArrayList<>();

    public synchronized Router on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
        return this;
    }

    public Router get(String pattern, Handler handler) {
        return on("GET", pattern, handler);
    }

    public Router post(String pattern, Handler handler) {
        return on("POST", pattern, handler);
    }

    /** A websocket endpoint, reached by a GET with "Upgrade: websocket". */
    public synchronized Router socket(String pattern, SocketHandler handler) {
        routes.add(new Route("WS", pattern, handler));
        return this;
    }

    /** True if a route answers this method and path. */
    public synchronized boolean has(String method, String path) {
        for (Route route : routes) {
            if (route.method.equals(method) && route.match(path) != null) return true;
        }
        return false;
    }

    /** Answers one recorded request. */
    public MockResponse dispatch(RecordedRequest recorded) {
        HttpUrl url = recorded.getRequestUrl();
        String path = url == null ? recorded.getPath() : url.encodedPath();
        String method = recorded.getMethod();
        boolean upgrade = "websocket".equalsIgnoreCase(recorded.getHeader("Upgrade"));
        String routeMethod = upgrade ? "WS" : method;
        Map<String, String> query = new LinkedHashMap<>();
        if (url != null) {
            for (String name : url.queryParameterNames()) query.put(name, url.queryParameter(name));
        }
        try {
            List<Route> snapshot;
            synchronized (this) {
                snapshot = new ArrayList<>(routes);
            }
            for (Route route : snapshot) {
                if (!route.method.equals(routeMethod)) continue;
                Map<String, String> params = route.match(path);
                if (params == null) continue;
                Request req = new Request(method, path, Collections.unmodifiableMap(params),
                        Collections.unmodifiableMap(query), recorded.getHeaders(),
                        recorded.getBody().readByteArray());
                if (upgrade) {
                    return new MockResponse().withWebSocketUpgrade(((SocketHandler) route.handler).open(req));
                }
                return answer(((Handler) route.handler).handle(req));
            }
            throw new ApiError(404, Codes.NOT_FOUND, "接口不存在：" + method + " " + path);
        } catch (ApiError e) {
            return error(e.status, e.errcode, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return error(500, Codes.INTERNAL, "服务器内部错误");
        }
    }

    private static MockResponse answer(Object result) {
        if (result instanceof MockResponse) return (MockResponse) result; // e.g. an image
        if (result instanceof Reply) {
            Reply r = (Reply) result;
            return new MockResponse().setResponseCode(r.status)
                    .setHeader("Content-Type", r.contentType).setBody(r.body);
        }
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(result));
    }

    static MockResponse error(int status, int errcode, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errcode", errcode);
        body.put("errmsgcn", message);
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }
}
