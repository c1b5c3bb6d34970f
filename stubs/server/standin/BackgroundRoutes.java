// Part of the server stand-in (stubs/server): log requests, the upload server, app upgrades, client reports.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import standin.Router.ApiError;
import standin.Router.Codes;
import standin.Router.Reply;
import standin.Router.Request;
import standin.State.Release;
import standin.State.UploadedFile;
import standin.State.User;

/**
 * The app's background traffic: a log request from customer service (answered by pushing
 * upload_log), the file upload server the app posts files to (upload.example and
 * alt-upload.example, pointed here), the upgrade check with its package download, and the client
 * reports (core/EventReporter via plugin/report).
 */
public class BackgroundRoutes {
    private static final Type OBJECT = new TypeToken<Map<String, Object>>() { }.getType();

    private final State state;
    private final PushHub push;
    /** "https://host", for the addresses handed out. */
    private final Supplier<String> origin;

    BackgroundRoutes(State state, PushHub push, Supplier<String> origin) {
        this.state = state;
        this.push = push;
        this.origin = origin;
    }

    void register(Router r) {
        r.post("/api/v2/cloudmobile/log_requests", this::logRequest);
        r.post("/{project}/file/new/", this::upload);
        r.get("/api/v2/app_upgrades", this::upgrade);
        r.get("/downloads/{file}", this::download);
        r.post("/api/v2/client-behaviors", req -> report("behaviors", req));
        r.post("/api/v2/client-errors", req -> report("errors", req));
        r.post("/api/v2/client-events", req -> report("events", req));
    }

    /** Asks the user's app, by push, for its logs of the last day, with a token for the upload. */
    private Object logRequest(Request req) {
        User u = state.signedIn(req);
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", u.userId);
        data.put("start_time", now - 86_400);
        data.put("end_time", now);
        data.put("network", 0);
        data.put("token", state.newUploadToken(u));
        push.push(u.userId, "upload_log", data);
        return new LinkedHashMap<>();
    }

    /** The file's bytes (the app appends "\r\n") with an upload token as Authorization -> {"url"}. */
    private Object upload(Request req) {
        String userId = state.userIdOfUploadToken(req.header("Authorization"));
        if (userId == null) throw new ApiError(401, Codes.NOT_LOGGED_IN, "上传凭证无效");
        byte[] raw = req.raw;
        int n = raw.length;
        if (n >= 2 && raw[n - 2] == '\r' && raw[n - 1] == '\n') n -= 2;
        UploadedFile f = new UploadedFile();
        f.project = req.param("project");
        f.userId = userId;
        f.bytes = Arrays.copyOf(raw, n);
        f.url = origin.get() + "/" + f.project + "/files/" + state.newId("f");
        synchronized (state) {
            state.uploadedFiles.add(f);
        }
        return Map.of("url", f.url);
    }

    /** The latest release of the package: has_upgrade when it is newer than version_code. */
    private Object upgrade(Request req) {
        long current;
        try {
            current = Long.parseLong(req.query.getOrDefault("version_code", ""));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("缺少版本号");
        }
        Release r = state.latestRelease(req.query.getOrDefault("package_name", ""));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("has_upgrade", r != null && r.version > current);
        info.put("version", r == null ? current : r.version);
        if (r != null) {
            info.put("version_name", r.versionName);
            info.put("download_url", origin.get() + "/downloads/" + fileName(r));
            info.put("size", r.apk.length);
            info.put("md5", md5(r.apk));
            info.put("force_update", r.force);
            info.put("tips", r.tips);
            info.put("create_time", r.createTime);
            info.put("update_time", r.createTime);
        }
        return info;
    }

    /** The package file of a published release (its bytes are ASCII, so they go out as text). */
    private Object download(Request req) {
        synchronized (state) {
            for (Release r : state.releases) {
                if (fileName(r).equals(req.param("file"))) {
                    return new Reply(200, "application/vnd.android.package-archive",
                            new String(r.apk, java.nio.charset.StandardCharsets.US_ASCII));
                }
            }
        }
        throw new ApiError(404, Codes.NOT_FOUND, "文件不存在");
    }

    /** A JSON array of report objects, kept by kind; refused (and noted) while the report server is down. */
    private Object report(String kind, Request req) {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(req.body);
        } catch (RuntimeException e) {
            throw ApiError.badRequest("请求格式错误");
        }
        if (!parsed.isJsonArray()) throw ApiError.badRequest("请求格式错误");
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonElement e : parsed.getAsJsonArray()) {
            if (!e.isJsonObject()) throw ApiError.badRequest("请求格式错误");
            items.add(Router.GSON.fromJson(e, OBJECT));
        }
        synchronized (state) {
            if (state.reportsDown) {
                state.refusedReports.computeIfAbsent(kind, k -> new ArrayList<>()).addAll(items);
                throw new ApiError(503, Codes.INTERNAL, "服务暂不可用");
            }
            state.clientReports.computeIfAbsent(kind, k -> new ArrayList<>()).addAll(items);
        }
        return Map.of("accepted", items.size());
    }

    private static String fileName(Release r) {
        return r.packageName + "-" + r.version + ".apk";
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
