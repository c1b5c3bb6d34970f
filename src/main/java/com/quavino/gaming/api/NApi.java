/*
 * Process-wide SDK entry point. One instance holds the config set by init, the signed-in account
 * and the session-view cache. testMediaServers picks the v1 or v2 endpoint by login state and
 * fetches and parses the server list via fetchRegions on a new background thread. It then posts
 * the result back to the main thread. Until init runs, the config is an empty default NConfig.
 */
package com.quavino.gaming.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.quavino.gaming.core.Cache;
import com.zy16163.cloudphone.core.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 云游戏 SDK 的入口：配置、账号与媒体服务器（可用区域）查询。
 */
public class NApi {
    private static final String TAG = "NApi";

    public static final NApi ins = new NApi();

    /** 开发模式：打开额外的日志与检查。 */
    public boolean IS_DEV = false;

    /**
     * Replaced wholesale by init; before that, SERVER_API is empty, so request URLs are just the
     * path.
     */
    private NConfig config = new NConfig();
    private final NAccount account = new NAccount();
    private final Cache cache = new Cache();

    public static NApi getIns() {
        return ins;
    }

    public void init(Application application, NConfig config) {
        this.config = config;
        Logger2.info(TAG, "init, api " + config.SERVER_API + ", platform " + config.PLATFORM_NAME);
    }

    public NConfig getConfig() {
        return config;
    }

    public NAccount getAccount() {
        return account;
    }

    /** 各会话视图的缓存：按 Context 或 View 找到其所在的会话视图。 */
    public Cache getCache() {
        return cache;
    }

    /** 媒体服务器查询结果：成功与否，以及可用的区域名。 */
    public interface MediaServersCallback {
        void onResult(boolean success, String[] regions);
    }

    /**
     * 在后台线程查询媒体服务器列表（登录后用 v2 接口），在主线程回调各服务器的区域名；失败时区域为空。
     */
    public void testMediaServers(MediaServersCallback callback) {
        // The endpoint is fixed when the call is made; for example, a signed-in account yields
        // SERVER_API + "/api/v2/media-servers".
        final String url = config.getApi(account.isLogin() ? "/api/v2/media-servers" : "/api/v1/media-servers");
        // Created on the calling thread but bound to the main looper, so the result arrives on the
        // main thread whichever thread called.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String[] regions;
            boolean success;
            try {
                regions = fetchRegions(url);
                success = true;
            } catch (Exception e) {
                Logger2.warn(TAG, e, "test media servers failed, " + url);
                regions = new String[0];
                success = false;
            }
            final String[] result = regions;
            final boolean ok = success;
            main.post(() -> callback.onResult(ok, result));
        }, "NApi-media-servers").start();
    }

    private String[] fetchRegions(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both connecting and reading time out after 15 seconds, so a stalled server surfaces
            // as an exception instead of blocking the thread indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", config.UA);
            if (account.isLogin()) {
                // The token is sent as a bearer token only while an account is signed in.
                connection.setRequestProperty("Authorization", "Bearer " + account.getToken());
            }
            int code = connection.getResponseCode();
            // Integer division keeps only the hundreds digit: 200 and 204 pass, while 304 or 500
            // throw.
            if (code / 100 != 2) {
                throw new IllegalStateException("http " + code);
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without their line breaks, which the JSON parser tolerates.
                    body.append(line);
                }
            }
            // The body must be a top-level JSON array; an object there throws JSONException and
            // ends as a failed result.
            JSONArray servers = new JSONArray(body.toString());
            List<String> regions = new ArrayList<>();
            for (int i = 0; i < servers.length(); i++) {
                JSONObject server = servers.optJSONObject(i);
                // Entries that are not objects, or that lack a region key, give null and are
                // skipped.
                String region = server == null ? null : server.optString("region", null);
                // Keeps first-seen order and drops empty and repeated regions. For example,
                // [{"region":"a"},{},{"region":"a"},{"region":"b"}] gives ["a","b"].
                if (region != null && !region.isEmpty() && !regions.contains(region)) {
                    regions.add(region);
                }
            }
            return regions.toArray(new String[0]);
        } finally {
            // Runs even when the status check or parsing throws.
            connection.disconnect();
        }
    }
}
