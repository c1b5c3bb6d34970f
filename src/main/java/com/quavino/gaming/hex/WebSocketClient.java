/*
 * Keeps one WebSocket connection to a URI open, with message encoding, automatic reconnection, a
 * 30-second ping loop, and matching of replies to requests by message id. Connecting, closing,
 * pinging and sending text all run on a single "wsk" HandlerThread, so they happen in order.
 * Connection callbacks arrive on other threads and only update volatile flags and schedule work.
 * start must run first to set the URI, key and listener. send and sendMessage deliver only while
 * both started and connected. destroy stops the worker for good. Each incoming message is decoded,
 * parsed and offered to the request tracker, and it reaches the listener only if no request claims
 * it.
 */
package com.quavino.gaming.hex;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quavino.gaming.api.NAccount;
import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.MessageCodec;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicInteger;

public final class WebSocketClient implements WebSocketConnection.WebSocketListener {
    /**
     * The key is set in start; outgoing text is encrypted with it, and every incoming message is
     * decrypted with it.
     */
    private final MessageCodec codec = new MessageCodec();
    /**
     * Maps message ids to callbacks registered by sendMessage; destroy clears it.
     */
    private final RequestTracker requests = new RequestTracker();
    private URI uri;
    private final Runnable pingTask = this::pingLoop;
    private WebSocketConnection client = null;
    private ConnectionListener listener;
    /**
     * Set by onOpen, cleared by onError, onClose and a forced checkAlive.
     */
    private volatile boolean connected = false;
    /**
     * Gates reconnection and sending. start and markStarted set it; quit, markQuit and a server
     * close message clear it.
     */
    private volatile boolean started = false;
    /**
     * Only stops error and close callbacks from scheduling a reconnect; sending is unaffected.
     */
    private volatile boolean paused = false;
    /**
     * Picks the reconnect delay; reset by onOpen, start and checkAlive.
     */
    private final AtomicInteger reconnectAttempts = new AtomicInteger();
    /**
     * Hash of the connection that last reported an error, so its following onClose does not
     * schedule a second reconnect.
     */
    private long lastErrorHash = 0;
    private final Runnable reconnectTask = this::reconnectNow;
    private final WsThread worker = new WsThread();

    /**
     * Usually runs on the worker through doConnect or stop, but destroy calls it directly on the
     * caller's thread.
     */
    private void closeClient() {
        Logger2.log("wsk", "close old client" + client);
        WebSocketConnection wsClient = this.client;
        if (wsClient != null) {
            wsClient.close();
        }
        this.client = null;
    }

    /**
     * Posts the work to the worker, so once destroy has run the post is dropped and no connection
     * is made.
     */
    private void connect() {
        Logger2.log("wsk", "connect");
        WsThread wsThread = worker;
        wsThread.post2(() -> doConnect());
    }

    /**
     * Does nothing until start has set a URI. The old connection is closed first, so at most one
     * connection is tracked at a time.
     */
    private void doConnect() {
        if (uri == null) {
            return;
        }

        if (listener != null) {
            listener.onConnecting();
        }
        closeClient();
        WebSocketConnection connection = client = new WebSocketConnection(uri, this);
        connection.setConnectionLostTimeout(30);
        connection.setTcpNoDelay(true);
        connection.connect();
        // The handler keeps its own reference for sending, so text sent before this point is
        // dropped. destroy() may clear client from another thread meanwhile.
        worker.getHandler().setClient(connection);
        Logger2.log("wsk", "connecting" + connection);
    }

    /**
     * Runs on the worker via reconnectTask, and skips if already connected or no longer started.
     */
    private void reconnectNow() {
        Logger2.logVerbose("wsk", "real reconnect");
        if (isConnected()) return;
        if (started) {
            connect();
        }
    }

    /**
     * Pings, then schedules itself again after 30000 ms while connected. Removing pending copies
     * first keeps only one queued, even when onOpen starts the loop again. Once disconnected the
     * loop stops until the next onOpen.
     */
    private void pingLoop() {
        Logger2.logVerbose("wsk", "loopingPing");
        try {
            if (client != null && isConnected()) {
                client.sendPing();
            }
        } catch (Throwable throwable) {
            Logger2.logThrowable(throwable);
        }
        worker.getHandler().removeCallbacks(pingTask);
        if (client != null && isConnected()) worker.getHandler().postDelayed(pingTask, 30000);
    }

    /**
     * Delays by attempt count: attempts 0–3 wait 16 ms and 4–30 wait 1000 ms; for example, the
     * fifth failure gets attempt 4 and waits 1000 ms. In endless mode attempts above 30 wait 10000
     * ms, and the count restarts after 6000. Otherwise every call from attempt 31 on reports
     * onGaveUp without reconnecting. Removing reconnectTask first leaves one pending reconnect.
     */
    private void scheduleReconnect() {
        if (!started) {
            return;
        }
        final int attempts = reconnectAttempts.getAndIncrement();
        Logger2.logArgs("wsk", "reconnect,mIsStart:" + started, attempts, client);
        final long gap = 16;
        if (NApi.getIns().getConfig().ENDLESS_RECONNECT) {
            if (attempts > 6000) {
                reconnectAttempts.set(0);
            }
            worker.getHandler().removeCallbacks(reconnectTask);
            worker.getHandler().postDelayed(reconnectTask, attempts > 30 ? 10000 : (attempts >= 4 ? 1000 : gap));
        } else {
            if (attempts > 30) {
                if (listener != null) {
                    listener.onGaveUp();
                }
            } else {
                worker.getHandler().removeCallbacks(reconnectTask);
                worker.getHandler().postDelayed(reconnectTask, attempts >= 4 ? 1000 : gap);
            }
        }
    }

    /**
     * Resets the attempt count so a later drop retries quickly, and starts the ping loop on the
     * worker.
     */
    @Override
    public void onOpen(WebSocketConnection webSocketConnection) {
        Logger2.logArgs("wsk", "onOpen", webSocketConnection);
        connected = true;
        reconnectAttempts.set(0);
        if (listener != null) {
            listener.onOpen(this);
        }

        WsThread wsThread = worker;
        wsThread.post2(() -> {
            pingLoop();
        });
    }

    /**
     * True for a connection that has already been replaced: its late error or close does not
     * affect the current one.
     */
    private boolean isReplaced(WebSocketConnection webSocketConnection) {
        WebSocketConnection current = client;
        return webSocketConnection != null && current != null && current != webSocketConnection;
    }

    /**
     * Ignored for a replaced connection. The listener is not told here; onClosed comes only from
     * onClose.
     */
    @Override
    public void onError(WebSocketConnection webSocketConnection, Exception ex) {
        Logger2.logError("wsk", ex, "onError reconnecting...", webSocketConnection, Thread.currentThread().getName());
        Logger2.logException("wsk", ex);

        if (isReplaced(webSocketConnection)) {
            return;
        }

        connected = false;

        if (webSocketConnection != null) {
            lastErrorHash = webSocketConnection.hashCode();
        }

        if (!paused) {
            scheduleReconnect();
        }
    }

    /**
     * A server close message clears started, so the errors and close that follow schedule no
     * reconnect and sends stop.
     */
    @Override
    public void onMessage(WebSocketConnection webSocketConnection, String str) {
        str = codec.decrypt(str);
        Logger2.logArgs("wsk", "onMessage", str, webSocketConnection);
        Message2 message = Message2.fromJson(str);
        if (message instanceof CloseMessage) {
            started = false;
            // 2131: the server ended this account's session
            if (((CloseMessage) message).code == 2131) {
                MainThreadDispatcher.INSTANCE.getMainHandler().post(NAccount::triggerLogoutByServer);
            }
        }

        // dispatch returns true when a registered request callback claims the message; the
        // listener then gets the decoded text, not the raw frame.
        boolean useListener = !requests.dispatch(message);
        if (useListener && listener != null) {
            listener.onRawMessage(this, message, str);
        }
    }

    /**
     * Skipped when this connection already scheduled a reconnect in onError, and onClosed is not
     * called then either. While paused, onClosed is still called but no reconnect is scheduled.
     */
    @Override
    public void onClose(WebSocketConnection webSocketConnection, int i, String str, boolean z) {
        Logger2.logArgs("wsk", "onClose", webSocketConnection, i, str, z, Thread.currentThread().getName());

        if (isReplaced(webSocketConnection)) {
            return;
        }

        connected = false;

        if (webSocketConnection != null && lastErrorHash == webSocketConnection.hashCode()) {
            Logger2.log("wsk", "already handler reconnect on onError,skipping" + lastErrorHash);
            return;
        }

        if (!paused) {
            scheduleReconnect();
        }

        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Always encrypted; dropped without notice unless both started and connected. The text is
     * queued on the worker for sending.
     */
    public final void send(Message2 message) {
        if (NApi.getIns().IS_DEV) {
            Logger2.logArgs("wsk", "send", message);
        }

        if (started && connected) {
            worker.sendText(codec.encrypt(message.toString()));
        }
    }
    /**
     * The callback is registered only when the message is actually queued, keyed by the message's
     * id.
     */
    public final void sendMessage(Message2 message, boolean encrypt, MessageCallback messageCallback) {
        if (NApi.getIns().IS_DEV) {
            Logger2.logArgs("wsk", "send", message);
        }

        if (started && connected) {
            worker.sendText(encrypt ? codec.encrypt(message.toString()) : message.toString());
            if (messageCallback != null) {
                requests.register(message.getId(), messageCallback);
            }
        }
    }

    /**
     * Throws IllegalArgumentException for an empty or unparseable address before any state
     * changes.
     */
    public final void start(String address, String encryptKey, ConnectionListener listener) {
        Logger2.log("wsk", "start");
        if (NApi.getIns().IS_DEV) {
            Logger2.log("wsk", "encrypt is " + (TextUtils.isEmpty(encryptKey) ? "empty" : "set"));
        }
        if (TextUtils.isEmpty(address)) {
            throw new IllegalArgumentException("url is needed to start");
        }
        try {
            uri = new URI(address);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("url is invalid:" + address);
        }
        this.listener = listener;
        codec.setKey(encryptKey);
        started = true;
        reconnectAttempts.set(0);
        connect();
    }

    /**
     * forceReload clears connected, so reconnectNow's isConnected check fails and a new connection
     * replaces one that still looks open. Resetting the count makes the first retry wait 16 ms.
     * Nothing happens unless started.
     */
    public final void checkAlive(boolean forceReload) {
        Logger2.logArgs("wsk", "checkAlive, mIsStart:" + started, client,"forceReload:"+forceReload);
        if (forceReload) {
            connected = false;
        }
        reconnectAttempts.set(0);
        scheduleReconnect();
    }

    public void setPaused(boolean paused) {
        Logger2.logArgs("wsk", "pause", paused);
        this.paused = paused;
    }

    /**
     * After this, queued text and posted tasks are dropped, so a later start updates state but
     * never connects.
     */
    public final void destroy() {
        Logger2.logArgs("wsk", "destroy", client);
        closeClient();
        worker.shutdown();
        requests.clearAll();
    }

    /**
     * The flag alone is not enough; the connection object must also exist and report itself open.
     */
    public final boolean isConnected() {
        return started && client != null && client.isOpen() && connected;
    }

    /**
     * Closes on the caller's thread and keeps the reference; clearing started first stops the
     * resulting close from reconnecting.
     */
    public void markQuit() {
        Logger2.log("wsk", "markQuit");
        this.started = false;
        if (this.client != null) {
            client.close();
        }
    }

    /**
     * The close is posted to the worker rather than done on the caller's thread.
     */
    public final void quit() {
        Logger2.log("wsk", "quit");
        this.started = false;
        stop();
    }

    /**
     * Only sets the flag, with no connect; a later checkAlive or error then reconnects.
     */
    public final void markStarted() {
        this.started = true;
    }

    public final void stop() {
        Logger2.logArgs("wsk", "stop", client);
        WsThread wsThread = worker;
        wsThread.post2(() -> closeClient());
    }

    public interface ConnectionListener {
        void onConnecting();

        void onOpen(WebSocketClient webSocketClient);

        void onClosed();

        void onRawMessage(WebSocketClient client, Message2 message, String encrypted);

        void onGaveUp();
    }

    public interface MessageCallback {
        void onMessage(Message2 message);
    }

    /**
     * Owns the "wsk" HandlerThread, started in the constructor so its looper exists before the
     * handler is built.
     */
    private static final class WsThread {
        private final HandlerThread thread = new HandlerThread("wsk");
        private final WsHandler handler;

        private WsThread() {
            thread.start();
            handler = new WsHandler(thread.getLooper());
        }

        /**
         * The handler is stopped first so its pending tasks are removed before the looper quits.
         */
        private void shutdown() {
            handler.shutdown();
            thread.quit();
            try {
                thread.interrupt();
            } catch (Exception ignore) {
            }
        }

        private void post2(Runnable task) {
            handler.postIfAlive(task);
        }

        private void sendText(String text) {
            handler.sendText(text);
        }

        private WsHandler getHandler() {
            return handler;
        }
    }

    /**
     * Sends queued text on the worker thread through its own connection reference, which doConnect
     * updates.
     */
    private static final class WsHandler extends Handler {
        private volatile boolean alive = true;
        private WebSocketConnection client;

        private WsHandler(Looper looper) {
            super(looper);
        }

        private void shutdown() {
            alive = false;
            removeCallbacksAndMessages(null);
        }

        private void setClient(WebSocketConnection client) {
            // Replaces the reference only when none is held or the hash codes differ.
            if (this.client == null || this.client.hashCode() != client.hashCode()) {
                this.client = client;
            }
        }

        private void postIfAlive(Runnable task) {
            if (!alive) {
                return;
            }
            post(task);
        }

        /**
         * Uses what = 1, the only message type handleMessage accepts.
         */
        private void sendText(String text) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = text;
            sendMessage(message);
        }

        /**
         * Drops the message after shutdown, or when there is no connection, or when it is not
         * non-empty text of type 1. A send failure is logged and the text is lost.
         */
        @Override
        public void handleMessage(Message message) {
            if (!alive) {
                return;
            }
            if (this.client == null) {
                return;
            }
            if (message == null) {
                return;
            }
            if (message.what != 1) {
                return;
            }
            if (!(message.obj instanceof String)) {
                return;
            }
            String text = (String) message.obj;
            if (TextUtils.isEmpty(text)) {
                return;
            }
            try {
                client.send(text);
            } catch (Throwable throwable) {
                Logger2.logThrowable(throwable);
            }
        }
    }
}
