/*
 * Drives the launch of a cloud game and reports its progress to listeners. launch sends one
 * LaunchRequest for the game's info at a time, guarded by the querying flag. startLaunchChain runs
 * a TaskChain whose stages are, in order: bandwidth detection, latency detection, ticket queueing,
 * the prepareGame check for an existing game, queue or ticket, a device and network check, and the
 * queue wait; each stage receives the previous stage's result. setStatus records each new status,
 * cancels any running progress animation, then either notifies listeners at once or starts
 * animateProgress over that status's percentage band. Failures go through failWithMessage and
 * failWithStatus into setStatus with FAIL.
 */
package com.quavino.android.cloudgame.gaming.core.launcher;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.quavino.android.cloudgame.gaming.net.MediaServerResponse;
import com.quavino.android.cloudgame.gaming.net.SpeedResponse;
import com.quavino.android.enhance.enhance.analysis.ReporterImpl;
import com.quavino.android.enhance.push.data.DataGamesPlaying;
import com.quavino.android.enhance.push.data.DataQueueStatus;
import com.quavino.android.enhance.push.data.DataTicket;
import com.quavino.android.enhance.utils.DevicesUtils;
import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.common.Action0;
import com.zy16163.cloudphone.common.AppContextHolder;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.common.BandwidthStore;
import com.zy16163.cloudphone.common.Checks;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.common.GameInfo;
import com.zy16163.cloudphone.common.GamingService;
import com.zy16163.cloudphone.common.LaunchRequest;
import com.zy16163.cloudphone.common.LaunchSession;
import com.zy16163.cloudphone.common.NetworkState;
import com.zy16163.cloudphone.common.QualityConfig;
import com.zy16163.cloudphone.common.RemoteConfig;
import com.zy16163.cloudphone.core.ServiceLocator;
import com.zy16163.cloudphone.common.SpeedTester;
import com.zy16163.cloudphone.common.TaskChain;
import com.zy16163.cloudphone.common.VoidResult;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class GameLauncher {
    public static int UNSET_VALUE = -2;
    /**
     * Shared launcher created when the class initializes; its instance initializer logs the stored
     * bandwidth and resets the speed tester at that moment.
     */
    public static final GameLauncher INSTANCE = new DefaultGameLauncher();

    /**
     * Progress bands used by setStatus: PENDING animates 0 to 10, BANDWIDTH_DETECTING 10 to 50,
     * LATENCY_DETECTING 50 to 70 and PENDING_TICKET 70 to 99; SUCCESS reports 100, and INIT,
     * QUEUING and FAIL report 0 without animation.
     */
    public enum LauncherStatus {
        INIT,
        PENDING,
        BANDWIDTH_DETECTING,       // [10, 50) 带宽检测
        LATENCY_DETECTING,         // [50, 70) 延迟检测
        PENDING_TICKET,            // [70, 99)
        QUEUING,
        FAIL,                      // 失败
        SUCCESS,
    }

    /**
     * Failure details handed to listeners with FAIL: failWithStatus fills it with the status that
     * was running, the media servers and speed result held at that time, and the formatted message
     * and code.
     */
    public static final class LaunchError {
        public LaunchError(LauncherStatus failStatus, List<MediaServerResponse> media, SpeedResponse speed,
                String msg, int error) {

        }
    }

    public static class LaunchCallback {

    }

    /**
     * Called from setStatus and from each animation tick; progress is a percentage from 0 to 100,
     * and error is whatever setStatus was given, so a FAIL raised by failIfActivityGone arrives
     * with a null error.
     */
    public interface StatusListener {
        void onStatusChanged(LauncherStatus status, int progress, LaunchError error);
    }

    public abstract void launch(Activity activity, String gameId, final String extra);

    public static final class DefaultGameLauncher extends GameLauncher {
        /**
         * Notified in HashSet order, which is unspecified; a listener that adds or removes
         * listeners from inside onStatusChanged would break the for-each loops in setStatus and
         * onTick with a ConcurrentModificationException.
         */
        public final HashSet<StatusListener> listeners = new HashSet<>(2);

        public String pingTarget = "ping";
        public boolean ready = false;

        public Boolean pendingResult = null;
        // 当前是否正在查询游戏信息
        public boolean querying = false;
        public boolean detecting = false;

        // 当前进度
        public LauncherStatus status = LauncherStatus.INIT;
        public LaunchSession session = null;

        public TaskChain queueTask = null;
        public TaskChain ticketTask = null;

        // 速度检测
        public final SpeedTester speedTester = new SpeedTester();
        /**
         * Both are passed as they stand into each LaunchError built by failWithStatus, and are
         * null if never assigned.
         */
        public List<MediaServerResponse> mediaServers;
        public SpeedResponse speedResponse;

        // 上次可用带宽
        public long lastValidBps = BandwidthStore.getLastValidBytes() * 8L;

        // 进度动画
        public CountDownTimer countDownTimer;

        /**
         * Last stage of startLaunchChain, run after checkDevice.
         */
        private Object awaitQueue(Activity activity, GameInfo game, Object input) {
            Objects.requireNonNull(game);
            throw null;
        }

        /**
         * Fourth stage: adapts prepareGame to the stage signature, ignoring the previous result
         * and returning the TaskChain that prepareGame builds.
         */
        private Object prepareStep(Activity activity, GameInfo game, Object input) {
            return prepareGame(activity, game);
        }

        // 检测网络与设备信息
        private Object checkDevice(Activity activity, GameInfo gameInfo, Object ignored) {
            // Fifth stage; it branches on whether the connection is unmetered and DevicesUtils
            // reports the network ready. The Handler is bound to the main looper so work posted
            // through it runs on the UI thread whatever thread the stage runs on.
            Handler handler = new Handler(Looper.getMainLooper());
            if (!NetworkState.INSTANCE.isMetered() && DevicesUtils.isNetworkReady(MainThreadDispatcher.INSTANCE.getApplication())) {
                Objects.requireNonNull(gameInfo);
                throw null;
            }
            Objects.requireNonNull(gameInfo);
            throw null;
        }

        /**
         * Third stage, run after latency detection; unlike the others it takes no Activity.
         */
        private Object queueTicket(GameInfo gameInfo, Object ignored) {
            Handler handler = new Handler(Looper.getMainLooper());
            Objects.requireNonNull(gameInfo);
            throw null;
        }

        /**
         * Second stage, run after bandwidth detection.
         */
        private Object detectLatency(Activity activity, GameInfo game, Object ignored) {
            Handler handler = new Handler(Looper.getMainLooper());
            Objects.requireNonNull(game);
            throw null;
        }

        /**
         * First stage of the chain, called with the chain's null seed as input.
         */
        private Object detectBandwidth(Activity activity, GameInfo game, Object ignored) {
            Handler handler = new Handler(Looper.getMainLooper());
            Objects.requireNonNull(game);
            throw null;
        }

        /**
         * Static setter that also returns the value written; clearing the flag with false lets the
         * next launch call send a new request.
         */
        public static boolean setQuerying(DefaultGameLauncher launcher, boolean value) {
            return (launcher.querying = value);
        }

        /**
         * Returns true, after moving to FAIL with a null error, when the activity is null,
         * destroyed or finishing; the null test comes first so the other two calls never run on
         * null.
         */
        public final boolean failIfActivityGone(Activity activity) {
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                setStatus(LauncherStatus.FAIL, null);
                return true;
            }
            return false;
        }

        // 检查是否已有进行中的游戏、排队或排队票
        public final TaskChain prepareGame(Activity activity, GameInfo info) {
            // Checks the gaming service's current playing, queue and ticket values in that order;
            // when all three are null the callback completes the chain with null before the method
            // returns, so the caller receives an already finished chain.
            TaskChain result = new TaskChain();
            final Action0 callback = () -> {
                result.complete(null);
                return VoidResult.INSTANCE;
            };
            Checks.notNull(info, "gameInfo");
            Checks.notNull(callback, "callback");
            // Each check looks the service up again by the name gaming rather than reusing one
            // reference.
            DataGamesPlaying playing = ServiceLocator.find("gaming", GamingService.class).playing.getValue();
            if (null != playing) {
                Objects.requireNonNull(info);
                throw null;
            }
            DataQueueStatus queueStatus = ServiceLocator.find("gaming", GamingService.class).queue.getValue();
            if (null != queueStatus) {
                Objects.requireNonNull(info);
                throw null;
            }
            DataTicket ticket = ServiceLocator
                    .find("gaming", GamingService.class).ticket.getValue();
            if (null != ticket) {
                Objects.requireNonNull(info);
                throw null;
            }
            callback.invoke();
            return result;
        }

        /**
         * Before building the pipeline, a connected mobile network with the remote
         * traffic_remind_switch on leads to a data-usage prompt event being reported.
         */
        public final void startLaunchChain(Activity activity, GameInfo info) {
            TaskChain chain = new TaskChain();
            // 移动网络下的流量提醒
            NetworkInfo networkInfo = NetworkState.INSTANCE.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isConnected()
                    && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The switch defaults to false when the remote config holds no value, so this path
                // is skipped unless the config turns it on.
                if (RemoteConfig.INSTANCE.getBoolean("mini", "traffic_remind_switch", false)) {
                    ((ReporterImpl) AppContextHolder.getReporter()).reportAction("mini_use_net_pop", null);
                    RemoteConfig.INSTANCE.remove("mini", "name");
                    throw null;
                }
            }
            // Seeds the chain with null, the input the first stage receives.
            chain.complete(null);
            // Stages run in declaration order, each getting the previous stage's return value as
            // last.
            chain.then((last) -> detectBandwidth(activity, info, last))
                    .then((last) -> detectLatency(activity, info, last))
                    .then((last) -> queueTicket(info, last))
                    .then((last) -> prepareStep(activity, info, last))
                    .then((last) -> checkDevice(activity, info, last))
                    .then((last) -> awaitQueue(activity, info, last));
        }

        {
            // Runs after the field initializers above it, so lastValidBps is already computed from
            // the stored byte count times 8 when it is logged, e.g. 125000 bytes gives 1000000.
            Logger2.info("GameLauncher", "last valid bps:" + lastValidBps);
            speedTester.reset();
        }

        @Override
        public void launch(Activity activity, String gameId, final String extra) {
            Logger2.debug("GameLauncher", "start", gameId, extra);
            // 游戏信息查询中
            if (querying) {
                Logger2.warn("GameLauncher", "querying game info");
            } else {
                // Set before the request is sent so a second launch during the request only logs a
                // warning; it stays set until something clears it, for example setQuerying.
                querying = true;
                // The request gets this launcher and the activity; the path template is the
                // account's API version followed by games/%s, passed to the config's api()
                // together with gameId.
                new LaunchRequest(this, NApi.getIns().getConfig()
                        .api(NApi.getIns().getAccount().getApiVersion() + "games/%s", gameId), activity)
                        .send();
            }
        }

        /**
         * Fails with the status that was current and appends the code to the message, e.g. code
         * 403 and message Denied give Denied[错误#403].
         */
        public final void failWithMessage(int code, String message, LaunchCallback callback) {
            failWithStatus(status, String.format(Locale.US, "%s[错误#%s]", message, code),
                    code, callback);
        }

        /**
         * Always moves to FAIL; failStatus is kept only inside the LaunchError, which tells
         * listeners which step failed.
         */
        public final void failWithStatus(LauncherStatus failStatus, String message, int code, LaunchCallback callback) {
            // 移除进度动画
            setStatus(LauncherStatus.FAIL, new LaunchError(failStatus, mediaServers,
                    speedResponse, message, code));
        }

        public final void animateProgress(final LauncherStatus status, final int total, final int from, final int to) {
            // Returns without touching a running timer when total is 0 or the band is empty or
            // reversed, e.g. from 50 to 50.
            if (total == 0 || to <= from) {
                return;
            }
            if (null != countDownTimer) {
                countDownTimer.cancel();
            }
            // Ticks every 100 ms for total milliseconds; this replaces any earlier timer, so at
            // most one animation runs.
            countDownTimer = new CountDownTimer(total, 100) {
                @Override
                public void onTick(long l) {
                    // Linear progress from elapsed time with integer division: for PENDING (total
                    // 3000, 0 to 10) a tick with 1500 ms left gives 0 + 1500 * 10 / 3000 = 5. The
                    // product of elapsed time and band width must fit in an int.
                    int value = from + (int) (total - l) * (to - from) / total;
                    for (StatusListener statusListener : listeners) {
                        statusListener.onStatusChanged(status, value, null);
                    }
                }

                @Override
                public void onFinish() {
                    // Only drops the reference; no final tick is sent, so listeners may last see a
                    // value just below to.
                    countDownTimer = null;
                }
            }.start();
        }

        // 状态发生变化
        public final void setStatus(LauncherStatus status, LaunchError error) {
            Logger2.debug("onStatus", status);
            // Cancelled first so ticks from the previous status cannot arrive after the new status
            // is announced.
            if (this.countDownTimer != null) {
                countDownTimer.cancel();
            }
            this.status = status;
            // Animated statuses never forward error; only INIT, QUEUING, FAIL and SUCCESS pass it
            // to listeners.
            switch (status) {
                case INIT:
                case QUEUING:
                case FAIL:
                    for (StatusListener statusListener : listeners) {
                        statusListener.onStatusChanged(status, 0, error);
                    }
                    break;
                case PENDING:
                    animateProgress(status, 3000, 0, 10);
                    break;
                case BANDWIDTH_DETECTING:
                    // The animation lasts as long as the configured timeout, so the bar reaches 50
                    // as the bandwidth timeout runs out; the timeout is cast to int for
                    // animateProgress.
                    animateProgress(status, 
                            (int)QualityConfig.INSTANCE.get().getBandwidthTimeout(),
                            10, 50);
                    break;
                case LATENCY_DETECTING:
                    animateProgress(status,
                            QualityConfig.INSTANCE.get().getLatencyTimeout(),
                            50, 70);
                    break;
                case PENDING_TICKET:
                    animateProgress(status, 3000, 70, 99);
                    break;
                case SUCCESS:
                    for (StatusListener statusListener : listeners) {
                        statusListener.onStatusChanged(status, 100, error);
                    }
                    break;
            }
        }
    }
}
