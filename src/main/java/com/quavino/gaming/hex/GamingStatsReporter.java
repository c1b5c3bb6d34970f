/*
 * Turns per-frame streaming statistics from a video player into UI state, listener callbacks and
 * batched report maps for upload. start() hooks up the player, the playing-game observer, a
 * RenderMonitor and a network listener, then calls run(), which registers onStats with the player.
 * While active, onStats posts reportFrame to the main-thread handler. reportFrame builds at most
 * one report per 1000 timestamp units, runs the lag detector, notifies the stats callback and
 * listeners, uploads the batch once it reaches the configured size, and schedules run() again.
 * stop() clears the active flag, unhooks everything and flushes whatever reports are still queued.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.DeviceInfo2;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavino.gaming.api.Fps;
import com.quavino.gaming.api.IGamingView;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.NStateData;
import com.quavino.inner.core.push.data.DataGamesPlaying;
import com.netease.android.cloudgame.event.EventBus;
import com.netease.android.cloudgame.rtc.utils.CGRenderType;
import com.zy16163.cloudphone.core.AbstractGetRequest;
import com.zy16163.cloudphone.core.ActivityStateUtils;
import com.zy16163.cloudphone.core.AppUtil;
import com.zy16163.cloudphone.core.CustomizeSettingsSp;
import androidx.lifecycle.Observer;
import com.zy16163.cloudphone.core.DeviceListener;
import com.zy16163.cloudphone.core.EnhanceContext;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.ChangeNotifier;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.LocalStore;
import com.zy16163.cloudphone.core.NetworkStats;
import com.zy16163.cloudphone.core.ResetEvent;
import com.zy16163.cloudphone.core.ResultData;
import com.zy16163.cloudphone.core.RtcConfig2;
import com.zy16163.cloudphone.core.RuntimeConfig;
import com.zy16163.cloudphone.core.GlobalPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so the instance itself can be posted to the handler, which re-registers the
 * stats callback on each run.
 */
public final class GamingStatsReporter implements Runnable, StatsReporter {

    /**
     * Holds one ResultData sample plus a reference to the owning reporter, which supplies the
     * session fields. stats starts as an empty ResultData, and setStats only ever replaces it with
     * a non-null value.
     */
    public final static class FrameSnapshot implements StatsSnapshot {
        public final GamingStatsReporter owner;
        public ResultData stats = new ResultData();

        FrameSnapshot(GamingStatsReporter o) {
            owner = o;
        }

        /**
         * Maps the reported codec name to a lower-case format name, for example "H264" to "avc".
         * Unknown or empty names give "".
         */
        public String getCodec() {
            final String type = this.stats.getCodecName();
            if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "VP8":
                return "vp8";
                case "H264":
                return "avc";
                case "H265":
                return "hevc";
                default:
            }
            }
            return "";
        }

        /**
         * Returns null unless this snapshot, the previous one and the session params are all
         * usable, so the first frame after start or resetFrameStats never yields a report. Merges
         * the previous sample into this.stats before reading from it, which changes this
         * snapshot's stats.
         */
        HashMap<String, Object> buildReport(GameLaunchParams info, FrameSnapshot lastFrame) {
            if (lastFrame == null || !lastFrame.isValid() || !this.isValid() || info == null) {
                return null;
            }
            this.stats.merge(lastFrame.stats);

            final HashMap<String, Object> data = new HashMap<>(20);
            final long now = System.currentTimeMillis();
            // Converts milliseconds to whole seconds by truncation, so 12,345 ms gives 12.
            data.put("create_time", now / 1000L);
            data.put("latency", this.stats.getLatency());
            data.put("quality", info.quality);
            // Divides the session bandwidth by 8, so a value of 1000 is reported as 125.
            data.put("bandwidth", info.bandwidth / 8L);
            data.put("region", info.region);
            data.put("fps_received", this.stats.getFpsReceived());
            data.put("fps_decoded", this.stats.getFpsDecoded());
            data.put("fps_output", this.stats.getFpsOutput());
            data.put("nackCount", this.stats.getNackCount());
            data.put("navtive_network", DeviceIdCache.getCachedDeviceId());
            data.put("navtive_type", GamingStatsReporter.deviceInfo);
            data.put("navtive_decoder", this.stats.getDecoderName());
            data.put("game_code", info.gameCode);
            data.put("bitrate", this.stats.getBitrate());
            data.put("d_bitrate", NetworkStats.getDownBitrate(owner));
            data.put("packet_loss", this.stats.getPacketLoss());
            data.put("user_id", owner.userId);
            data.put("air_rtt", NetworkStats.getAirRtt(owner));
            data.put("cur_delay", this.stats.getCurrentDelay());
            data.put("decode_ms", this.stats.getDecodeMs());
            data.put("jitter_ms", this.stats.getJitterMs());
            // Counters come from values other components stored through reportStat. Each reads as
            // 0 when it is missing or not a Long.
            data.put("render_ms", owner.getStat(StatsKey.render_ms));
            data.put("ll_count", owner.getStat(StatsKey.little_lags_count));
            data.put("bl_count", owner.getStat(StatsKey.big_lags_count));
            data.put("ll_ms", owner.getStat(StatsKey.little_lags_time));
            data.put("bl_ms", owner.getStat(StatsKey.big_lags_time));
            data.put("cl_score", owner.getStat(StatsKey.current_lags_score));
            data.put("offer_ip", owner.gameVersion);
            data.put("play_id", owner.playId);
            data.put("platform", owner.platform);
            // Seconds since start(), truncated. A session that started 90,500 ms ago reports 90.
            data.put("play_time", (now - owner.startTimeMillis) / 1000L);
            data.put("fps_displayed", owner.getStat(StatsKey.fps_displayed));
            data.put("rtc_session", owner.rtcSession);
            // Divides the memory figure by 1,048,576 and truncates, so 268,435,456 gives 256.
            data.put("app_memory", (int) (DeviceInfo2.getMemoryUsage() * 1.0D / 1048576.0D));
            data.put("target_fps", Fps.FpsToInt(info.fps));
            data.put("app_ver", AppUtil.getAppVersion());
            // remote_encoder is added only when the push config store currently holds a playing
            // entry with params. A null encoder is sent as "".
            final DataGamesPlaying playing = (DataGamesPlaying) GlobalPushManager.getConfigStore().getPlayingLiveData().getValue();
            if (playing != null && null != playing.params) {
                data.put("remote_encoder", playing.params.getEncoder() != null ? playing.params.getEncoder() : "");
            }
            // The jank counters arrive as one JSON string. Keys missing from it read as 0 through
            // optInt. If the JSON cannot be parsed, the error is printed, the jank fields are left
            // out and the report is still returned.
            final Object jank = owner.getStat2(StatsKey.jank_count);
            if (jank instanceof String) {
                try {
                    final JSONObject j = new JSONObject((String) jank);
                    data.put("jank", j.optInt("jankCount"));
                    data.put("jank1", j.optInt("jank1Count"));
                    data.put("jank2", j.optInt("jank2Count"));
                    data.put("jank3", j.optInt("jank3Count"));
                    data.put("jank4", j.optInt("jank4Count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            data.put("video_res", stats.getDecodedWidth() + "x" + stats.getDecodedHeight());
            // start() stores an empty merchant code as null, so the key is present only when a
            // code is configured.
            if (owner.merchantCode != null) {
                data.put("merchant_code", owner.merchantCode);
            }
            return data;
        }

        /**
         * A null input is ignored, so stats cannot become null through this method.
         */
        void setStats(ResultData st) {
            if (st == null) return;
            this.stats = st;
        }

        /**
         * Builds the lightweight state object for the UI callback. The region is filled in only
         * once a session exists. In dev mode info also holds a string such as
         * "ip,1280x720,decoder", with ",dr" appended under direct rendering.
         */
        public NStateData buildState() {
            final NStateData data = new NStateData();
            data.bitrate = this.stats.getBitrate();
            data.lostRate = this.stats.getPacketLoss();
            data.delayMs = this.stats.getLatency();
            data.fpsOutput = this.stats.getFpsOutput();
            if (owner.playSession != null) {
                data.regionName = owner.playSession.regionName;
            }
            if (NApi.getIns().IS_DEV) {
                data.info = owner.ipAddress + "," + this.stats.getWidth() + "x" + this.stats.getHeight() + "," + this.stats.getDecoderName();
                if (RtcConfig2.getConfig().renderType == CGRenderType.DIRECT_RENDER) {
                    data.info += ",dr";
                }
            }
            return data;
        }

        public String getDecoder() {
            return this.stats.getDecoderName();
        }

        public int getHeight() {
            return this.stats.getHeight();
        }

        public int getWidth() {
            return this.stats.getWidth();
        }

        boolean isValid() {
            return this.stats != null && stats.isReady();
        }
    }

    /**
     * Counts consecutive evaluations with latency or packet loss above the configured thresholds,
     * and requests a counter reset through the global EventBus when a limit is hit. Until enough
     * total play time has been stored, it only accumulates that time. After that it counts high
     * Wi-Fi latency and loss instead, and may set a one-time tip flag.
     */
    public final class LagDetector {
        boolean fullSpeedMode = false;
        private long lastPlayTimeMark = 0;
        private int highLossCount;
        private int highLatencyCount;
        private int wifiLatencyCount;
        private int wifiLossCount;
        private final int countThreshold;
        private final int wifiLatencyThreshold;
        private final int wifiLossThreshold;

        /**
         * The Wi-Fi thresholds and the count threshold are read once here, while the other limits
         * are re-read on every evaluate call.
         */
        public LagDetector() {
            final RuntimeConfig cfg = RuntimeConfig.INSTANCE;
            this.countThreshold = cfg.getCountThreshold();
            this.wifiLatencyThreshold = cfg.getWifiLatencyThreshold();
            this.wifiLossThreshold = cfg.getWifiLossThreshold();
        }

        public final void evaluate(final FrameSnapshot stats) {
            if (stats == null || stats.stats == null || !(stats.stats).isReady()) {
                return;
            }
            final RuntimeConfig cfg = RuntimeConfig.INSTANCE;
            final int highLatencyLimit = cfg.getHighLatencyLimit();
            final int latencyThreshold = cfg.getLatencyThreshold();
            final int highLossLimit = cfg.getHighLossLimit();
            final int lossThreshold = cfg.getLossThreshold();
            int n;
            // The count is consecutive: any sample at or below the threshold sets it back to 0.
            // With a threshold of 100, latencies of 120, 130 and 90 give counts of 1, 2 and 0.
            if ((stats.stats).getLatency() > latencyThreshold) {
                n = this.highLatencyCount + 1;
            } else {
                n = 0;
            }
            this.highLatencyCount = n;
            this.highLossCount = ((stats.stats).getPacketLoss() > lossThreshold) ? (this.highLossCount + 1) : 0;
            // When either count reaches its limit, both counts are cleared right away and a reset
            // is also posted to the main handler.
            if (this.highLatencyCount >= highLatencyLimit || this.highLossCount >= highLossLimit) {
                this.highLatencyCount = 0;
                this.highLossCount = 0;
                handler.post(() -> scheduleReset());
            }
            if (!this.fullSpeedMode) {
                // Accumulate play time in 30-second steps until the configured limit is reached
                final int fullSpeedSeconds = cfg.getFullSpeedSeconds();
                // The stored total grows by a fixed 30 seconds per check whose gap since the last
                // mark exceeds 30 s. A 70 s gap therefore still adds only 30.
                final int playTime = LocalStore.INSTANCE.getInt("total_play_time_sec", 0);
                if (this.lastPlayTimeMark <= 0L) {
                    this.lastPlayTimeMark = System.currentTimeMillis();
                }
                // Once the stored total reaches the limit, the detector switches to Wi-Fi checks
                // from the next call onward. Nothing in this class sets fullSpeedMode back to
                // false.
                if (playTime >= fullSpeedSeconds) {
                    this.fullSpeedMode = true;
                    return;
                }
                final long now = System.currentTimeMillis();
                if (now - this.lastPlayTimeMark > 30000L) {
                    LocalStore.INSTANCE.putInt("total_play_time_sec", playTime + 30);
                    this.lastPlayTimeMark = now;
                    return;
                }
                return;
            }
            else {
                // The Wi-Fi counts rise only while the cached id equals "WIFI", and any other
                // value clears them.
                if ((stats.stats).getLatency() > this.wifiLatencyThreshold && "WIFI".equals(DeviceIdCache.getCachedDeviceId())) {
                    n = this.wifiLatencyCount + 1;
                }
                else {
                    n = 0;
                }
                this.wifiLatencyCount = n;
                this.wifiLossCount = ((stats.stats).getPacketLoss() > this.wifiLossThreshold && "WIFI".equals(DeviceIdCache.getCachedDeviceId())) ? (this.wifiLossCount + 1) : 0;
                final int wifiLatencyCount = this.wifiLatencyCount;
                final int countThreshold = this.countThreshold;
                if ((wifiLatencyCount >= countThreshold || this.wifiLossCount >= countThreshold) && cfg.isSwitchOn("mini", "download_office_switch")) {
                    if (cfg.isFullSpeedAllowed() && !cfg.isSwitchOn("mini_store", "is_download_complete")) {
                        final LocalStore instance = LocalStore.INSTANCE;
                        // The tip flag is written at most once, only while neither key exists. The
                        // counts are cleared only in that case, so otherwise they keep growing
                        // past the threshold.
                        if (!instance.contains("has_show_full_speed_download_tip") && !instance.contains("has_enter_full_speed_download_mode")) {
                            instance.putBoolean("has_show_full_speed_download_tip", true);
                            this.wifiLatencyCount = 0;
                            this.wifiLossCount = 0;
                        }
                    }
                }
                return;
            }
        }

        private void resetCounters() {
            this.highLatencyCount = 0;
            this.highLossCount = 0;
        }

        /**
         * Wraps resetCounters in a ResetEvent and posts it on the global EventBus.
         */
        private void scheduleReset() {
            final ResetEvent reset = new ResetEvent(() -> resetCounters());
            EventBus.global.post(reset);
        }
    }

    // Interface declarations used by field types
    public interface ReportCallback {
        void onReport(int width, int height, String codec, String decoder);
    }

    public interface StatsSnapshot { }

    public interface FrameListener {
        void onFrame(StatsSnapshot snapshot);
    }

    /**
     * Manufacturer, device and model joined by commas. Sent as navtive_type in every report.
     */
    private static final String deviceInfo = Build.MANUFACTURER + "," + Build.DEVICE + "," + Build.MODEL;
    private final HashSet<FrameListener> listeners = new HashSet<>(2);
    /**
     * A one-shot callback that is cleared after its first delivery or by stop(). It is volatile
     * because onStats-side and main-thread code both touch the reporter.
     */
    private volatile ReportCallback pendingCallback;
    private Observer<DataGamesPlaying> playingListener;
    /**
     * Read by onStats on the player's callback thread and by reportFrame on the main thread.
     */
    private volatile boolean active = false;
    /**
     * The previous valid snapshot, used as the merge baseline for buildReport. It is null right
     * after start.
     */
    private FrameSnapshot lastFrame = null;
    private final LagDetector lagDetector = new LagDetector();
    private IGamingView.OnStatsCallback statsCallback;
    private final HashMap<StatsKey, Object> statValues = new HashMap<>();
    private GameLaunchParams playSession;
    /**
     * Kept as strings and compared with the ResultData width and height to detect a resolution
     * change. Both start at "0".
     */
    private String videoWidth = "0";
    private String videoHeight = "0";
    private String ipAddress = "";
    private String gameVersion = "";
    private String playId = "";
    private String userId;
    private String rtcSession = "";
    private final DeviceIdCache.CacheResetListener networkListener;
    private String merchantCode = null;
    private String platform = "";
    private long startTimeMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The batch of reports waiting for upload. flushReports swaps in a new list, so a list already
     * handed to the uploader is not appended to afterwards.
     */
    private ArrayList<HashMap<String, Object>> pendingReports = new ArrayList<>();
    /**
     * Measured in snapshot timestamp units and starting at 0.
     */
    private double lastReportTime;
    private DeviceListener videoPlayer;
    private RenderMonitor benchmarkRunner;

    public GamingStatsReporter() {
        // Created once here, registered with ChangeNotifier in start() and unregistered in stop().
        this.networkListener = DeviceIdCache.newResetListener();
    }

    /**
     * Returns the raw stored value, such as the jank JSON string, or null when the key is absent.
     */
    public Object getStat2(final StatsKey key) {
        return this.statValues.get(key);
    }

    public void setPlayId(final String playId) {
        this.playId = playId;
    }

    public final void setGameVersion(final String gameVersion) {
        this.gameVersion = gameVersion;
    }

    /**
     * Forwards the runnable to the RenderMonitor created by start(). Before any start(), the
     * runnable is dropped.
     */
    public final void postTask(final Runnable runnable) {
        if (this.benchmarkRunner != null) {
            this.benchmarkRunner.setPendingTask(runnable);
        }
    }

    public final void setRtcSession(final String rtcSession) {
        this.rtcSession = rtcSession;
    }

    public final void setCallback(final ReportCallback postCallback) {
        this.pendingCallback = postCallback;
    }

    /**
     * Runs on whatever thread the player uses for its callback. Resolution tracking for pc
     * sessions happens even while inactive, but reportFrame is posted only while active.
     */
    private void onStats(final ResultData resultData) {
        final FrameSnapshot frameSnapshot = new FrameSnapshot(this);
        frameSnapshot.setStats(resultData);
        Runnable runnable = () -> reportFrame(frameSnapshot);
        if (this.playSession != null && this.playSession.pc) {
            this.updateResolution(resultData);
        }
        if (this.active) {
            this.handler.post(runnable);
        }
    }


    private void dispatchState(final FrameSnapshot snapshot) {
        if (this.statsCallback == null) return;
        this.statsCallback.onState(snapshot.buildState());
    }

    /**
     * Uploads only when REPORT_SIGMA_NETWORK_STATUS is set. Either way the queued batch is
     * detached, so the reports are gone after this call.
     */
    private void flushReports() {
        if (this.pendingReports.size() > 0) {
            final ArrayList<HashMap<String, Object>> list = this.pendingReports;
            this.pendingReports = new ArrayList<>();
            if (NApi.getIns().getConfig().REPORT_SIGMA_NETWORK_STATUS) {
                EnhanceContext.getTracker().upload(list);
            }
        }
    }

    private void updateResolution(final ResultData resultData) {
        // Acts only when the sample flags a change and the width or height really differs. For
        // example, 1280 and 720 become the token "1280:720", applied on the main handler.
        if (resultData != null && resultData.resolutionChanged && (!this.videoWidth.equals(resultData.width) || !this.videoHeight.equals(resultData.height))) {
            this.videoWidth = resultData.width;
            this.videoHeight = resultData.height;
            final String changedConfig = this.videoWidth + ":" + this.videoHeight;
            MainThreadDispatcher.INSTANCE.getMainHandler().post(() -> applyVideoChange(changedConfig));
        }
    }

    private void applyVideoChange(String changedConfig) {
        if (this.videoPlayer != null) {
            this.videoPlayer.setToken(changedConfig);
            Logger2.info("apply video change", changedConfig);
        }
    }

    /**
     * Returns true to ask reportFrame for a fast 100 ms retry while a callback is waiting but the
     * width is not yet known. Once the width is positive, the callback is taken out, cleared and
     * invoked exactly once.
     */
    private boolean dispatchCallback(final FrameSnapshot stats) {
        if (this.pendingCallback == null) {
            return false;
        }
        final int w = stats.getWidth();
        if (w <= 0) {
            return true;
        }
        // Copies the volatile field to a local first, since stop() may clear it concurrently.
        final ReportCallback post = this.pendingCallback;
        this.pendingCallback = null;
        if (post != null) {
            post.onReport(w, stats.getHeight(), stats.getCodec(), stats.getDecoder());
        }
        return false;
    }

    private void unregisterPlaying() {
        if (this.playingListener != null) {
            GlobalPushManager.getConfigStore().getPlayingLiveData().removeObserver(this.playingListener);
        }
    }

    /**
     * Prefers the play id from the launch params. Otherwise it asks the games-playing API and
     * takes the first entry's id. Failures are ignored, and an empty list leaves playId unchanged.
     */
    private void fetchPlayingGame() {
        GameLaunchParams info = this.playSession;
        if (info != null && !TextUtils.isEmpty(info.playId)) {
            setPlayId(playSession.playId);
            return;
        }
        new AbstractGetRequest<List<UserInfo.GamePlaying>>(NApi.getIns().getConfig().getApi("/api/v2/users/@me/games-playing")) {

            {
                this.failCallback = (code, message, body) -> onFailure(code, message, body);
                this.successCallback = (list) -> handleList(list);
            }

            private void handleList(List<UserInfo.GamePlaying> list) {
                if (!list.isEmpty()) GamingStatsReporter.this.setPlayId(list.get(0).playId);
            }

            private static void onFailure(final int code, final String message, final JSONObject jsonObject) {
            }
        }.send();
    }

    /**
     * Records the external IP from the lock detail whenever the observed playing entry carries
     * one.
     */
    private void onGamesPlaying(final DataGamesPlaying gamesPlaying) {
        if (gamesPlaying != null && gamesPlaying.lockDetail != null) {
            ActivityStateUtils.setExternalIp(gamesPlaying.lockDetail.externalIp, "");
        }
    }

    /**
     * Exits at once if stop() ran after this was posted. Otherwise it always reschedules run() at
     * the end, even for an invalid or hidden frame, and removes any pending run first so only one
     * stays queued.
     */
    private void reportFrame(final FrameSnapshot frameSnapshot) {
        if (!this.active) return;
        boolean retry = false;
        if (frameSnapshot.isValid() && NApi.getIns().getCache().isGamingViewVisible()) {
            retry = dispatchCallback(frameSnapshot);

            final double timestamp = frameSnapshot.stats.getTimestamp();
            // Throttles reports and lag checks by snapshot timestamp. With the last report at
            // 5000, a sample at 5800 is skipped and one at 6000 is reported.
            if (timestamp - this.lastReportTime >= 1000.0) {
                final HashMap<String, Object> data = frameSnapshot.buildReport(this.playSession, this.lastFrame);
                if (data != null) {
                    this.pendingReports.add(data);
                }
                this.lastReportTime = frameSnapshot.stats.getTimestamp();
                this.lagDetector.evaluate(frameSnapshot);
            }
            // Updated for every valid visible frame, not only for reported ones, so the next
            // report merges with the frame just before it.
            lastFrame = frameSnapshot;
            dispatchState(frameSnapshot);
            notifyListeners(frameSnapshot);
            if (this.pendingReports.size() >= NApi.getIns().getConfig().MAX_SIZE_TO_REPORT) {
                flushReports();
            }
        }
        this.handler.removeCallbacks(this);
        // Uses 100 ms while dispatchCallback is still waiting for a resolution, and 1000 ms
        // otherwise.
        this.handler.postDelayed(this, retry ? 100L : 1000L);
    }

    private void notifyListeners(FrameSnapshot snapshot) {
        if (listeners.isEmpty()) return;
        for (FrameListener listener : this.listeners) {
            if (listener != null) {
                listener.onFrame(snapshot);
            }
        }
    }

    final void resetFrameStats() {
        this.lastFrame = null;
    }

    @Override
    public final void run() {
        if (this.videoPlayer == null) {
            return;
        }
        this.videoPlayer.setCallback(this::onStats);
    }

    /**
     * Clears active first so any reportFrame already posted exits without work. It then removes
     * the scheduled run, releases the render config and sends the remaining reports.
     */
    final void stop() {
        this.active = false;
        this.handler.removeCallbacks(this);
        this.pendingCallback = null;
        unregisterPlaying();
        RtcConfig2.getConfig().release();
        RtcConfig2.setCurrent(null);
        flushReports();
        ChangeNotifier.unregister(this.networkListener);
    }

    /**
     * Does nothing unless a player and ready launch params are given. The playing observer is
     * removed before being added again, so repeated starts do not register it twice. The
     * RenderMonitor is configured from the raw "benchmark_config" setting before run() hooks up
     * the stats callback.
     */
    final void start(GameLaunchParams info, DeviceListener videoPlayer) {
        if (videoPlayer == null || info == null || !info.isReady()) {
            return;
        }
        this.resetFrameStats();
        this.active = true;
        this.startTimeMillis = System.currentTimeMillis();
        this.playSession = info;
        this.videoPlayer = videoPlayer;
        this.userId = NApi.getIns().getAccount().getUid();
        String merchantCode = NApi.getIns().getConfig().MERCHANT_CODE;
        this.merchantCode = TextUtils.isEmpty(merchantCode) ? null : merchantCode;
        this.platform = NApi.getIns().getConfig().getPlatformName();
        this.unregisterPlaying();
        if (this.playingListener == null) {
            this.playingListener = (playing) -> this.onGamesPlaying(playing);
        }
        GlobalPushManager.getConfigStore().getPlayingLiveData().observeForever(this.playingListener);
        String json = CustomizeSettingsSp.getRaw("generic_config", "benchmark_config");
        Logger2.debug("RenderStatistics", json);
        RenderMonitor renderMonitor = new RenderMonitor();
        renderMonitor.configure(this, new RenderMonitor.JankThresholds(json));
        RtcConfig2.setCurrent(renderMonitor);
        this.benchmarkRunner = renderMonitor;
        ChangeNotifier.register(this.networkListener);
        this.run();
        this.fetchPlayingGame();
    }

    @Deprecated
    final void setIp(final String ipAddress) {
        if (ipAddress != null) {
            this.ipAddress = ipAddress;
        }
    }

    @Override
    public Long getStat(StatsKey key) {
        Object val = statValues.get(key);
        if (val instanceof Long) return (Long) val;
        return 0L;
    }

    @Override
    public void setStatsCallback(IGamingView.OnStatsCallback callback) {
        this.statsCallback = callback;
    }

    @Override
    public void reportStat(StatsKey key, Object value) {
        statValues.put(key, value);
    }
}
