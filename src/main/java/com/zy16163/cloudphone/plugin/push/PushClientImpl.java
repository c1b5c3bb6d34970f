/*
 * Keeps one WebSocket push connection alive, authenticates it and fans incoming messages out to
 * registered listeners. All connection state is changed on a single HandlerThread worker: the
 * public methods only post tasks to it, and the socket's open, message and error callbacks are
 * posted back onto it as well. Each socket callback compares itself with the current `socket`
 * field, so a replaced socket is ignored or closed. After an open, auth data is sent after a short
 * delay, and the last auth response is kept. When `running` is set and auth data and a URL exist,
 * a dropped link is reopened after 3 s.
 */
package com.zy16163.cloudphone.plugin.push;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zy16163.cloudphone.core.AuthData;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.MessageParser;
import com.zy16163.cloudphone.core.ResponseCodec;
import com.zy16163.cloudphone.api.push.data.response.ResponseAuth;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;

public class PushClientImpl implements PushClient {
    /**
     * Owns a dedicated looper thread, started in the constructor, so every task posted through its
     * handler runs one at a time and in order.
     */
    private static final class Worker {
        private final HandlerThread thread;
        private final Handler handler;

        private Worker() {
            thread = new HandlerThread("PushImpl");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        static Handler getHandler(Worker worker) {
            return worker.findHandler();
        }

        static void postTo(Worker worker, Runnable task) {
            worker.post(task);
        }

        private Handler findHandler() {
            return handler;
        }

        private void post(Runnable task) {
            handler.post(task);
        }
    }

    /**
     * Kept as one instance so `scheduleReconnect` can cancel the same Runnable with
     * `removeCallbacks`; a fresh method reference would not match.
     */
    private final Runnable reconnectTask = this::doReconnect;
    private final Worker worker = new Worker();

    private final MessageParser parser = new MessageParser();
    private final HashSet<Listener> listeners = new HashSet<>(3);

    private AuthData authData = null;
    private volatile boolean running = false;
    /**
     * Folds repeated reconnect requests into one delayed task, and is cleared when that task runs.
     */
    private volatile boolean reconnectPending = false;
    private String wsUrl = null;
    private WebSocketClient socket = null;
    /**
     * Parsed text of the latest auth response on the current socket, reset whenever a socket is
     * opened or closed; `connect` uses it to tell that a session is already authenticated.
     */
    private String lastAuth;
    /**
     * Set when the live socket closes or fails; on the next open, listeners receive a synthetic
     * `push_reconnected` message.
     */
    private volatile boolean needResend = false;

    /**
     * Runs on the worker. A malformed URL is only logged, so no socket is built and no reconnect
     * is scheduled.
     */
    private void openSocket() {
        URI uri;
        try {
            uri = new URI(wsUrl);
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
            return;
        }
        // The old socket is closed before it is replaced; its later callbacks then see `socket !=
        // this`.
        if (socket != null && socket.isOpen()) {
            socket.close();
        }
        lastAuth = null;
        socket = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Worker.postTo(worker, this::handleOpen);
            }

            @Override
            public void onMessage(String message) {
                Worker.postTo(worker, () -> handleMessage(message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Logger2.v("PushImpl", "onClose", code, reason, remote);
                // A superseded socket closing must not mark the live connection for resend.
                if (socket != this) return;
                needResend = true;
            }

            @Override
            public void onError(Exception ex) {
                Logger2.v("PushImpl", "onError", ex);
                if (socket == this) {
                    needResend = true;
                }
                Worker.postTo(worker, () -> handleError(ex));
            }

            private void handleError(Exception ex) {
                if (socket != this) {
                    close();
                    return;
                }
                Logger2.e("PushImpl", "onError", ex);
                if (running) {
                    scheduleReconnect();
                }
            }

            private void handleMessage(String text) {
                if (socket != this) {
                    close();
                    return;
                }
                String parsedText = parser.parse(text);
                Logger2.v("PushImpl", "onMessage", hashCode(), PushClientImpl.this.hashCode(),
                        listeners.size(), parsedText, text);
                // The decoded type only decides whether to store the text; listeners get every
                // message either way.
                if (ResponseCodec.INSTANCE.decode(parsedText) instanceof ResponseAuth) {
                    lastAuth = parsedText;
                }
                for (Listener l : listeners) {
                    l.onMessage(parsedText);
                }
            }

            private void handleOpen() {
                if (socket != this) {
                    close();
                    return;
                }
                Logger2.i("PushImpl", "onOpen", authData == null ? "empty authorization data"
                        : authData.toString());
                // If the socket is not open by the time this runs, auth waits 500 ms; otherwise it
                // waits 16 ms.
                scheduleAuth(!isOpen() ? 500 : 16);
                if (needResend) {
                    needResend = false;
                    for (Listener l : listeners) {
                        // Listeners receive the text {"op": "push_reconnected"} as if the server
                        // had sent it.
                        l.onMessage(String.format("{\"op\": \"%s\"}", "push_reconnected"));
                    }
                }
            }

            private void scheduleAuth(int delay) {
                Worker.getHandler(worker).postDelayed(this::sendAuth, delay);
            }

            private void sendAuth() {
                try {
                    if (authData != null) {
                        // This is the WebSocketClient's own `send`, so the auth text bypasses
                        // `parser.encode`. A failure goes to `onError`, which on the live socket
                        // sets `needResend` and schedules a reconnect.
                        send(authData.toString());
                    }
                } catch (Throwable ex) {
                    onError(new Exception(ex));
                }
            }
        };
        socket.setConnectionLostTimeout(120);
        socket.setTcpNoDelay(true);
        Logger2.i("PushImpl", "wsk connect");
        // The connect call does not block; the overridden callbacks arrive later on the library's
        // thread.
        socket.connect();
    }

    private void doReconnect() {
        // The flag is cleared first so that a failure during this attempt can schedule another
        // one.
        reconnectPending = false;
        if ((socket == null || !socket.isOpen()) && canReconnect()) {
            connectAsync();
        }
        Logger2.d("PushImpl", "real reconnect");
    }

    private void sendPing() {
        Logger2.d("PushImpl", "ping");
        // A null socket means it was never connected or was stopped, so nothing is done; a closed
        // socket triggers a reconnect instead of a ping.
        if (!running) return;
        if (socket == null) return;
        if (!socket.isOpen()) {
            scheduleReconnect();
            return;
        }
        try {
            socket.sendPing();
        } catch (Throwable ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Data sent while the socket is null, closing or not yet open is dropped, not queued.
     */
    private void sendRaw(String data) {
        Logger2.v("PushImpl", "send", data);
        if (socket == null) {
            return;
        }
        if (socket.isClosing()) {
            return;
        }
        if (socket.isOpen()) {
            try {
                socket.send(parser.encode(data));
            } catch (Throwable ex) {
                Logger2.logError(ex);
            }
        }
    }

    /**
     * Clearing `running` and `authData` makes any pending reconnect task find `canReconnect` false
     * and do nothing.
     */
    private void closeSocket() {
        if (socket != null) {
            socket.close();
        }
        socket = null;
        authData = null;
        running = false;
        lastAuth = null;
        needResend = false;
    }

    private void connectAsync() {
        Logger2.i("PushImpl", "connect");
        Worker.postTo(worker, this::openSocket);
    }

    public void scheduleReconnect() {
        Logger2.i("PushImpl", "pending reconnect");
        // For example, three errors within 3 s give a single reconnect attempt, 3 s after the
        // first.
        if (reconnectPending) return;
        Worker.getHandler(worker).removeCallbacks(reconnectTask);
        Worker.getHandler(worker).postDelayed(reconnectTask, 3000);
        reconnectPending = true;
    }

    private boolean canReconnect() {
        return running && authData != null && !TextUtils.isEmpty(wsUrl);
    }

    @Override
    public void registerListener(Listener listener) {
        // The set is read and changed only on the worker thread.
        Worker.postTo(worker, () -> listeners.add(listener));
    }

    @Override
    public void unregisterListener(Listener listener) {
        Worker.postTo(worker, () -> listeners.remove(listener));
    }

    @Override
    public void stop() {
        Worker.postTo(worker, this::closeSocket);
    }

    @Override
    public void refresh() {
        Worker.postTo(worker, this::sendPing);
    }

    @Override
    public void send(final String json) {
        Worker.postTo(worker, () -> sendRaw(json));
    }

    @Override
    public void connect(final String url, final String uid, final String encrypt, final String token, final int mode) {
        Worker.postTo(worker, new Runnable() {
            @Override
            public void run() {
                Logger2.d("PushImpl", "client is open:%s, lastAuth:%s, mAuthResp:%s",
                        socket != null && socket.isOpen(), authData, lastAuth);
                // Skips the request when `authData.matches` the uid and encrypt, the socket is
                // open and an auth response has arrived. Token, URL and mode are not compared.
                if (authData != null && authData.matches(uid, encrypt) && socket != null && socket.isOpen()
                        && !TextUtils.isEmpty(lastAuth)) {
                    Logger2.d("PushImpl", "Duplicated request,skipping...");
                    return;
                }
                authData = new AuthData(uid, encrypt, mode);
                parser.setToken(token);
                wsUrl = url;
                running = true;
                // `openSocket` is queued behind this task, so the fields above are set before the
                // socket is built.
                connectAsync();
            }
        });
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
