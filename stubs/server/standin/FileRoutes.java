// Part of the server stand-in (stubs/server): the user's cloud storage and putting its files on phones.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import standin.Router.ApiError;
import standin.Router.Codes;
import standin.Router.Request;
import standin.State.User;

/**
 * The file paths of core/FileManagerApi.kt. The bytes go to the upload server (BackgroundRoutes,
 * {@link State#uploadedFiles}) with a token issued here; "download" (the app telling that a file is
 * uploaded) checks those bytes against the file's md5 and keeps the file, "syncing" (status 0) for
 * {@link State#fileSyncMillis}, then ready (1), pushed as file_upload_state. install / push record
 * "install:&lt;name&gt;" / "push:&lt;name&gt;" in each chosen phone's {@link Device#ops}.
 */
public class FileRoutes {
    /** Ours: no such file in the user's storage. */
    static final int FILE_NOT_FOUND = 40040;
    /** Ours: the file is not ready (still syncing or failed). */
    static final int FILE_NOT_READY = 40041;
    /** Ours: not an installation package. */
    static final int NOT_APK = 40042;
    private static final String APK = "application/vnd.android.package-archive";

    private final State state;
    private final PushHub push;
    private final Supplier<String> origin;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in files");
        t.setDaemon(true);
        return t;
    });

    FileRoutes(State state, PushHub push, Supplier<String> origin) {
        this.state = state;
        this.push = push;
        this.origin = origin;
    }

    void register(Router r) {
        r.post("/api/v2/cloudmobile/files", this::files);
        r.post("/api/v2/cloudmobile/files/fast_share", this::fastShare);
        r.get("/api/v2/cloudmobile/file_picker/token", this::token);
        r.get("/{project}/files/{id}", this::download);
    }

    private Object token(Request req) {
        return Map.of("token", state.newUploadToken(state.signedIn(req)));
    }

    private Object download(Request req) {
        byte[] bytes = state.uploadedBytes(origin.get() + req.path);
        if (bytes == null) throw new ApiError(404, Codes.NOT_FOUND, "文件不存在");
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(bytes));
    }

    /** Code 0 when bytes of this md5 are already stored (the file is kept from them), else 1: upload. */
    private Object fastShare(Request req) {
        User u = state.signedIn(req);
        JsonObject f = req.json();
        String hash = str(f, "file_hash");
        String url = null;
        synchronized (state) {
            for (State.UploadedFile up : state.uploadedFiles) {
                if (hash != null && hash.equalsIgnoreCase(md5(up.bytes))) url = up.url;
            }
        }
        if (url == null) return Map.of("code", 1);
        return Map.of("code", keep(u, f, url));
    }

    private Object files(Request req) {
        User u = state.signedIn(req);
        JsonObject body = req.json();
        String action = str(body, "action");
        switch (action == null ? "" : action) {
            case "list_all_file": return list(u, body);
            case "list_name": {
                List<Object> names = new ArrayList<>();
                for (Map<String, Object> f : state.filesOf(u.userId)) names.add(f.get("file_name"));
                return Map.of("files", names);
            }
            case "download": {
                int code = 0;
                for (JsonElement e : array(body, "files")) {
                    JsonObject f = e.getAsJsonObject();
                    code = Math.max(code, keep(u, f, str(f, "download_url")));
                }
                return Map.of("code", code);
            }
            case "delete":
            case "delete_db":
                for (String name : names(body)) {
                    synchronized (state) {
                        state.files.remove(u.userId + "/" + name);
                    }
                }
                return Map.of();
            case "install":
            case "push":
                return putOnPhones(u, body, action);
            default:
                throw ApiError.badRequest("不支持的操作：" + action);
        }
    }

    private Object list(User u, JsonObject body) {
        List<Map<String, Object>> all = state.filesOf(u.userId);
        java.util.Collections.reverse(all);
        int page = body.has("page") ? body.get("page").getAsInt() : 0;
        int size = body.has("page_size") ? body.get("page_size").getAsInt() : 20;
        List<Object> shown = new ArrayList<>();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) shown.add(all.get(i));
        return Map.of("files", shown, "remain", remainKB(u), "total", all.size());
    }

    private long remainKB(User u) {
        long used = 0;
        for (Map<String, Object> f : state.filesOf(u.userId)) used += ((Number) f.get("size")).longValue();
        return Math.max(0, state.storageKB - (used + 1023) / 1024);
    }

    /**
     * Keeps the file of this description from the bytes stored at url, if they match its md5 and
     * fit the user's space: status 0, then 1 (pushed) after {@link State#fileSyncMillis}. 0 = kept, 1 = not.
     */
    private int keep(User u, JsonObject f, String url) {
        String name = str(f, "file_name");
        byte[] bytes = url == null ? null : state.uploadedBytes(url);
        if (name == null || bytes == null || !md5(bytes).equalsIgnoreCase(String.valueOf(str(f, "file_hash")))) return 1;
        if ((bytes.length + 1023) / 1024 > remainKB(u)) return 1;
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("file_name", name);
        String mime = str(f, "mime_type");
        file.put("mime_type", mime == null && name.endsWith(".apk") ? APK : mime);
        file.put("size", (long) bytes.length);
        file.put("status", 0);
        file.put("download_url", url);
        file.put("file_hash", md5(bytes));
        for (String key : new String[] {"package_name", "app_name", "version_name", "app_icon", "video_duration"}) {
            file.put(key, str(f, key));
        }
        synchronized (state) {
            state.files.put(u.userId + "/" + name, file);
        }
        push.push(u.userId, "file_upload_state", Map.of("files", List.of(new LinkedHashMap<>(file))));
        timer.schedule(() -> {
            Map<String, Object> done;
            synchronized (state) {
                if (state.files.get(u.userId + "/" + name) != file) return;
                file.put("status", 1);
                done = new LinkedHashMap<>(file);
            }
            push.push(u.userId, "file_upload_state", Map.of("files", List.of(done)));
        }, state.fileSyncMillis, TimeUnit.MILLISECONDS);
        return 0;
    }

    /** install / push {files:[{file_name}], device_ids}: each file ready (an APK to install) on each phone of the user. */
    private Object putOnPhones(User u, JsonObject body, String action) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (String name : names(body)) {
            Map<String, Object> f = state.file(u.userId, name);
            if (f == null) throw new ApiError(404, FILE_NOT_FOUND, "文件不存在：" + name);
            if (!Integer.valueOf(1).equals(f.get("status"))) throw new ApiError(400, FILE_NOT_READY, "文件尚未上传完成：" + name);
            if ("install".equals(action) && !APK.equals(f.get("mime_type")) && !name.endsWith(".apk")) {
                throw new ApiError(400, NOT_APK, "不是安装包：" + name);
            }
            files.add(f);
        }
        if (files.isEmpty()) throw ApiError.badRequest("请选择文件");
        List<Device> phones = new ArrayList<>();
        for (JsonElement id : array(body, "device_ids")) {
            Device d = state.device(id.getAsString());
            if (d == null || !d.userId.equals(u.userId)) throw new ApiError(404, DeviceRoutes.DEVICE_NOT_FOUND, "设备不存在");
            phones.add(d);
        }
        if (phones.isEmpty()) throw ApiError.badRequest("请选择设备");
        synchronized (state) {
            for (Device d : phones) {
                for (Map<String, Object> f : files) d.ops.add(action + ":" + f.get("file_name"));
            }
        }
        return Map.of();
    }

    private static List<String> names(JsonObject body) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : array(body, "files")) {
            String name = str(e.getAsJsonObject(), "file_name");
            if (name != null) names.add(name);
        }
        return names;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
