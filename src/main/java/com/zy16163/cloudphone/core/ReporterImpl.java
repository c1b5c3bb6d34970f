/*
 * Collects behaviour events, error reports and playing-status lists and sends them as JSON over
 * HTTP from one background HandlerThread created by start(). Each event joins cached common
 * parameters with cached device info placed under "extra_data". Urgent events are sent at once and
 * cached only on failure; other events are cached in the user_v2 file and flushed by a sync task
 * posted at most once every two minutes. Until start() runs the handler is null, so every send or
 * cache step is skipped.
 */
package com.zy16163.cloudphone.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.quavino.android.enhance.network.SimpleHttp;
import com.quavino.gaming.api.NAccount;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.hex.DeviceInfo2;
import com.quavino.gaming.hex.ReportCache;
import com.quavino.gaming.hex.SendPriority;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class ReporterImpl implements Reporter {
    private static final String TAG = "ReporterImpl";
    private final String threadName = "ReporterThread";
    private HandlerThread thread;
    private Handler handler;
    /**
     * True until start() has created the handler; volatile so isIdle() on other threads sees the
     * change.
     */
    private volatile boolean notStarted = true;
    /**
     * Time in ms of the last sync post; it starts at 0, so the first scheduleSync() always posts.
     * Only touched on the handler thread.
     */
    private long lastSyncTime;
    private volatile int failCount;
    private Map<String, Object> deviceInfo;
    private Map<String, Object> commonParams;
    private Map<String, String> networkHeaders;
    private Map<String, String> behaviourHeaders;
    private String userId;
    /**
     * Every key allowed at the top level of an event; ActionKeyValidator rejects a base map
     * holding any other key. buildCommonParams and recordEvent add only keys from this list.
     */
    private static final String[] COMMON_KEYS = {
            "project", "event", "action", "user_id", "create_time", "channel", "platform",
            "game_id", "vip", "ctcode", "register_time", "secret", "timestamp", "unique_id",
            "source", "m_pay_uid", "gas_aid"
    };

    /**
     * Flushes the user_v2 cache: each entry with data becomes one element of a JSON array posted
     * to the API host with the behaviour headers. Entries whose data is null are left out of the
     * body but are still deleted along with the rest.
     */
    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            Logger2.info(TAG, "mSyncCycle " + failCount);
            final String filePath = resolveCacheFile("user_v2");
            ReportCache.Companion.loadAll(filePath, new ReportCache.LoadCallback() {
                @Override
                public void onLoaded(List<ReportCache> cacheList, String filePath) throws JSONException {
                    JSONArray array = new JSONArray();
                    for (ReportCache cache : cacheList) {
                        String data = cache.getMData();
                        if (null != data) {
                            JSONObject json = new JSONObject(data);
                            array.put(json);
                        }
                    }
                    // Anonymous subclass whose instance initializer fills in the request; run() is
                    // called directly from the load callback instead of being posted.
                    new HttpRequest<SimpleHttp.Response>("https://" + ApiGetter.getApiHost()) {{
                        body = array.toString();
                        successListener = new SuccessListener() {
                            @Override
                            public void onSuccess(String resp) {
                                Logger2.info(TAG, "mSyncCycle finish: " + resp);
                                failCount = 0;
                                // Deletes exactly the entries loaded for this round.
                                for (ReportCache cache : cacheList) {
                                    cache.delete(filePath);
                                }
                            }
                        };
                        failListener = new FailListener() {
                            @Override
                            public boolean onFailure(String resp) {
                                Logger2.info(TAG, "mSyncCycle fail: " + resp);
                                // failCount persists across sync rounds, so the cache is dropped
                                // on the second consecutive failure; it is reset here and on
                                // success.
                                if (++failCount >= 2) {
                                    failCount = 0;
                                    for (ReportCache cache : cacheList) {
                                        cache.delete(filePath);
                                    }
                                    Logger2.warn(TAG, "fail too much time, give it up!");
                                }
                                return true;
                            }
                        };
                        headers = behaviourHeaders;
                    }}.run();
                }
            });
        }
    };

    /**
     * Both header sets are read once here and stay fixed until refreshHeaders() reads them again.
     */
    public ReporterImpl() {
        NApi api = NApi.getIns();
        NAccount account = api.getAccount();
        networkHeaders = account.getSigmaNetworkStatusHeader();
        account = NApi.getIns().getAccount();
        behaviourHeaders = account.getSigmaBehavioursHeader();
    }

    public static String[] getCommonKeys() {
        return COMMON_KEYS;
    }

    /**
     * Returns the cached map when useCache is set and one exists; otherwise builds a new one and
     * replaces the cache. unique_id is generated during a build, so every event reuses the same
     * value until the map is rebuilt, and recordEvent copies the map before adding per-event keys.
     */
    private Map<? extends String, ?> buildCommonParams(boolean useCache) {
        if (useCache) {
            Map<String, Object> ret = commonParams;
            if (null != ret) {
                return ret;
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("project", "cg");
        map.put("channel", ApkChannelUtil.getCurrentChannel());
        map.put("platform", AppUtil.getPlatform());

        // 包含user_id
        String uid = loadUserId(true);
        if (null != uid) {
            map.put("user_id", uid);
        }
        map.put("secret", ApiGetter.getBehaviourSecret());
        map.put("source", "client");
        map.put("unique_id", UUID.randomUUID().toString());
        map.put("event", "behavior");
        map.put("project", ApiGetter.getBehaviourProject());
        map.put("m_pay_uid", NApi.getIns().getAccount().getMPayUid());
        map.put("gas_aid", NApi.getIns().getAccount().getGasId());
        commonParams = map;
        return map;
    }

    /**
     * Same caching rule as buildCommonParams; "device" joins model, product, brand and SDK level
     * with commas.
     */
    private Map<? extends String, ?> buildDeviceInfo(boolean useCache) {
        if (useCache) {
            Map<String, Object> ret = deviceInfo;
            if (null != ret) {
                return ret;
            }
        }
        Context context = MainThreadDispatcher.INSTANCE.getApplication();
        Map<String, Object> map = new HashMap<>();
        map.put("ver", AppUtil.getVersionName());
        map.put("udid", DeviceInfo2.getUniqueId());
        map.put("android_id",
                ActivityStateUtils.sanitize(DeviceInfo2.getAndroidId(context)));
        map.put("device", DeviceInfo2.getDeviceModel() + "," + Build.PRODUCT + ","
                + Build.BRAND + "," + Build.VERSION.SDK_INT);
        map.put("log_src", "client");
        deviceInfo = map;
        return map;
    }

    /**
     * An empty id is stored but returned as null, and because an empty field fails the cache
     * check, the next call reads the account again; useCache false always rereads.
     */
    private String loadUserId(boolean useCache) {
        if (useCache && !TextUtils.isEmpty(userId)) {
            return userId;
        }
        userId = NApi.getIns().getAccount().uid;
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return userId;
    }

    /**
     * Posts the sync task at most once per 120000 ms: with a last sync at t=0, a call at t=60 s
     * does nothing and one at t=121 s posts and moves lastSyncTime to 121 s.
     */
    private void scheduleSync() {
        long now = System.currentTimeMillis();
        if (now - lastSyncTime > 120000) {
            lastSyncTime = now;
            if (null != handler) {
                handler.post(syncTask);
            }
        }
    }

    /**
     * Builds filesDir/ncg_report/name; every cache read and write in this class uses the name
     * user_v2.
     */
    private String resolveCacheFile(String name) {
        File cache = MainThreadDispatcher.INSTANCE.getApplication().getFilesDir();
        return cache.getAbsolutePath() + File.separator + "ncg_report" + File.separator + name;
    }

    @Override
    public boolean isIdle() {
        return notStarted;
    }

    /**
     * 刷新请求头
     */
    @Override
    public void refreshHeaders(){
        NApi api = NApi.getIns();
        NAccount account = api.getAccount();
        networkHeaders = account.getSigmaNetworkStatusHeader();
        account = NApi.getIns().getAccount();
        behaviourHeaders = account.getSigmaBehavioursHeader();

        // 重新构建公参
        buildCommonParams(false);
        buildDeviceInfo(false);
        // Rereads the uid from the account; recordEvent puts this value into user_id for each
        // event, replacing the one in the common map.
        loadUserId(false);
    }

    @Override
    public void reportAction(String action) {
        recordEvent(SendPriority.NORMAL, action, null);
    }

    @Override
    public void reportEvent(String action, String... args) {
        Map<String, Object> params;
        // With no args the event's extra data holds only device info and logtime.
        if (args.length == 0) {
            params = null;
        } else if (args.length == 1) {
            params = new HashMap<>();
            params.put("text", args[0]);
        } else if (args.length % 2 == 0) {
            params = new HashMap<>();
            for (int i : MathUtil.intRange(0, args.length / 2)) {
                params.put(args[i * 2], args[i * 2 + 1]);
            }
        } else {
            // An odd count above one throws in dev builds; otherwise all args go to
            // kotlin.collections.f.K and its result is stored under "text".
            if (NApi.getIns().IS_DEV) {
                throw new IllegalArgumentException("fail to report ,please check your params");
            } else {
                params = new HashMap<>();
                params.put("text", kotlin.collections.f.K(args, ",", null, null, 0, null, null, 62, null));
            }
        }
        recordEvent(SendPriority.NORMAL, action, params);
    }

    /**
     * 上报操作事件（上传优先级:NORMAL）
     *
     * @param action 上报key
     * @param params 额外参数
     */
    @Override
    public void reportAction(String action, Map<String, ? extends Object> params) {
        recordEvent(SendPriority.NORMAL, action, params);
    }

    /**
     * 上报游玩状态，发送后清空列表
     */
    @Override
    public void reportPlayingStatus(ArrayList<HashMap<String, Object>> status) {
        // The host is read on the calling thread; serialization and the request run later on the
        // handler thread.
        final String host = ApiGetter.getPlayingStatusHost();
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new HttpRequest<String>("https://" + host) {{
                        try {
                            body = JsonUtil.toJsonArray(status).toString();
                            // The caller's list is emptied only after it has been serialized into
                            // the body; if serialization throws, the list keeps its items.
                            status.clear();
                        } catch (Throwable ignored) {}
                        // Uses the network-status headers, not the behaviour headers used for
                        // events.
                        headers = networkHeaders;
                        responseListener = FailLogListener.INSTANCE;
                        successListener = SuccessLogListener.INSTANCE;
                    }}.run();
                }
            });
        }
    }

    @Override
    public void reportError(int code, Map<String, ? extends Object> extra) {
        // A copy of extra is filled so the caller's map is not changed; keys such as code or
        // logtime in extra are overwritten by the values below.
        Map<String, Object> logData;
        if (null == extra) {
            logData = new HashMap<>();
        } else {
            logData = new HashMap<>(extra);
        }
        logData.put("sdk", "apk");
        logData.put("code", code);
        logData.put("logtime", System.currentTimeMillis());
        String uid = loadUserId(true);
        if (null != uid) {
            logData.put("uid", uid);
        }
        final String data = JsonUtil.toJson(logData);

        // Errors are sent directly and never cached.
        if (null != handler) {
            handler.post(new ErrorReportTask(
                    data,
                    NApi.getIns().getConfig().getApi("/api/v2/client-errors")));
        }
    }

    /**
     * 记录行为
     */
    @Override
    public void recordEvent(SendPriority priority, String action, Map<String, ? extends Object> extra) {
        // 公共参数
        HashMap<String, Object> baseParams = new HashMap<>(buildCommonParams(true));
        // The common map was copied, so the per-event timestamp, action and user_id never reach
        // the cached map.
        baseParams.put("timestamp", System.currentTimeMillis());
        baseParams.put("action", action);

        // Replaces user_id from the cached common map with the current id; with no id the cached
        // value, if any, is kept.
        String uid = loadUserId(true);
        if (null != uid) {
            baseParams.put("user_id", uid);
        }

        // 参数合并
        HashMap<String, Object> params = new HashMap<>(buildDeviceInfo(true));
        // Device info is copied the same way; extra is merged last, so a caller key such as "ver"
        // or "logtime" replaces the built-in value.
        params.put("logtime", System.currentTimeMillis());
        if (null != extra) {
            params.putAll(extra);
        }

        JSONArray dataArray = new JSONArray();
        Object json = JsonUtil.toJsonObject(baseParams);
        // If the conversion yields anything but a JSONObject, the event is neither sent nor
        // cached.
        JSONObject baseJson = json instanceof JSONObject ? (JSONObject) json : null;
        if (baseJson != null) {
            try {
                baseJson.put("extra_data", JsonUtil.toJsonObject(params));
            } catch (JSONException e) {
                // JSONException is checked; sneakyThrow rethrows it unchanged from this method,
                // which declares no exceptions.
                throw ReporterImpl.<RuntimeException>sneakyThrow(e);
            }
            dataArray.put(baseJson);

            // With only the keys from buildCommonParams and buildDeviceInfo both checks pass; a
            // caller key in extra such as "action" fails the duplicate check.
            EnhanceContext.submit(new ActionKeyValidator(baseParams, params));

            // URGENT events go out at once on the handler thread; on failure the single event is
            // written to the user_v2 cache so a later sync round sends it again.
            if (SendPriority.URGENT == priority) {
                if (null != handler) {
                    handler.post(new HttpRequest<SimpleHttp.Response>("https://" + ApiGetter.getApiHost()) {{
                        body = dataArray.toString();
                        failListener = new FailListener() {
                            @Override
                            public boolean onFailure(String resp) {
                                Logger2.info(TAG, "urgent action'" + action + "':fail " + resp);
                                new ReportCache().fromData(baseJson.toString())
                                        .save(resolveCacheFile("user_v2"));
                                return true;
                            }
                        };
                        successListener = new SuccessListener() {
                            @Override
                            public void onSuccess(String resp) {
                                Logger2.info(TAG, "urgent action'" + action + "': " + resp);

                            }
                        };
                        headers = behaviourHeaders;
                    }});
                }
            } else {
                // Other priorities are cached first, and scheduleSync then decides whether this
                // event starts a flush.
                if (null != handler) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new ReportCache()
                                    .fromData(baseJson.toString())
                                    .save(resolveCacheFile("user_v2"));
                            scheduleSync();
                        }
                    });
                }
            }

        }
    }

    @Override
    public void start() {
        Logger2.info(TAG, "start, " + notStarted);
        // Repeated calls return here, so the thread and handler are created once.
        if (!notStarted) {
            return;
        }
        // 创建一个线程
        thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
        // The first task flushes reports cached by earlier runs, since lastSyncTime is still 0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scheduleSync();
            }
        });
        // Cleared only after the handler exists, so isIdle() stays true until reports can be
        // posted.
        notStarted = false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts the throw
        // while the original exception propagates; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
