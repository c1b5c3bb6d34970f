/*
 * Pairs two asynchronous results, a device answer ticket and a queued auth request, and fires the
 * auth callback once both are present. startQuickOffer resets state and asks the RtcClient for a
 * local offer, which is sent to CloudGameApi for a quick answer; success, failure or an empty
 * offer each mark the answer ready. queueAuth stores the config and offer, whichever side arrives
 * second triggers sendPendingAuth under the object lock, and after delivery isAvailable reports
 * false until the next start.
 */
package com.quavino.gaming.hex;

import android.text.TextUtils;

import com.zy16163.cloudphone.core.Analytics;
import com.zy16163.cloudphone.core.CloudGameApi;
import com.zy16163.cloudphone.core.DeviceListener;
import com.zy16163.cloudphone.core.RtcClient;

import org.json.JSONObject;
import org.webrtcncg.Logging;

public class QuickOfferHandler {

    /**
     * Written outside the lock by startQuickOffer, so kept volatile.
     */
    private volatile boolean answerReady = false;
    private String remoteAnswer = null;
    private PendingAuth pendingAuth = null;
    private volatile boolean available = true;


    public interface AuthCallback {
        /**
         * 返回 auth 数据
         */
        void onAuth(AuthRequest auth);

    }

    /**
     * Callers hold the lock. Sends only once the answer is settled and an auth is queued;
     * remoteAnswer stays null after a failure or empty offer, so the auth then goes out with no
     * ticket entry. The callback runs while the lock is held.
     */
    private void sendPendingAuth() {
        if(!answerReady || pendingAuth == null) {
            return;
        }
        pendingAuth.callback.onAuth(pendingAuth.config.getMobileAuth(pendingAuth.offerSdp, remoteAnswer));
        pendingAuth = null;
        remoteAnswer = null;
        available = false;
    }

    private void createQuickOffer(GameLaunchParams config, String offer, final DeviceListener.DataListener listener) {
        if (TextUtils.isEmpty(offer)) {
            Logging.d("QuickOfferHandler", "fail to create offer fallback to default");
            synchronized (this) {
                answerReady = true;

                sendPendingAuth();
            }
            return;
        }
        Analytics.track("request_quick_answer");
        // Inserts a fixed loopback host candidate line before every ice-ufrag attribute in the
        // offer.
        offer = offer.replace("a=ice-ufrag", "a=candidate:2749637924 1 udp 2122260223 127.0.0.1 57837 typ host generation 0 network-id 1 network-cost 10\r\na=ice-ufrag");
        CloudGameApi.getInstance().requestQuickAnswer(offer, config.deviceId, config.quality, SessionInfo.class,
                response -> onAnswerReceived(listener, response),
                (code, msg, errBody) -> onOfferFailed(listener, code, msg, errBody));
    }

    /**
     * The listener receives an empty answer, and the auth still proceeds, just without a ticket.
     */
    private void onOfferFailed(DeviceListener.DataListener listener, int code, String msg, JSONObject errBody) {
        if(listener != null) {
            listener.onData("");
        }
        synchronized (this) {
            answerReady = true;
            sendPendingAuth();
        }
    }

    private void onAnswerReceived(DeviceListener.DataListener listener, SessionInfo info) {
        Analytics.track("got_quick_answer");
        if(listener != null) {
            listener.onData(info.sdp);
        }
        synchronized (this) {
            remoteAnswer = info.ticket;
            answerReady = true;

            sendPendingAuth();
        }
    }

    /**
     * 设置game config 和 local offer 用来返回给外部开启 ws 协议
     */
    public void queueAuth(GameLaunchParams config, String localOffer, AuthCallback callback) {
        synchronized (this) {
            // A later call replaces any auth still waiting, so only the latest callback fires.
            pendingAuth = new PendingAuth(config, localOffer, callback);
            sendPendingAuth();
        }
    }

    /**
     * 开始创建 createOffer，并且请求设备 answer
     */
    public void startQuickOffer(RtcClient rtcClient, GameLaunchParams config) {
        answerReady = false;
        available = true;
        pendingAuth = null;
        remoteAnswer = null;
        Analytics.track("start_quick_offer");
        rtcClient.requestOffer((offer, listener) -> createQuickOffer(config, offer, listener), null);
    }

    /**
     * 返回是否尚未发送 auth
     */
    public boolean isAvailable() {
        return available;
    }

    private static class PendingAuth {
        private final GameLaunchParams config;
        private final String offerSdp;
        private final AuthCallback callback;

        private PendingAuth(GameLaunchParams config, String offerSdp, AuthCallback callback) {
            this.config = config;
            this.offerSdp = offerSdp;
            this.callback = callback;
        }
    }

}
