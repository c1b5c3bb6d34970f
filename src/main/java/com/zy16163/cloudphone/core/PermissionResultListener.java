/*
 * Wraps a WebSocketClient so that one Listener can serve several sockets. Every event is passed on
 * with the socket's url and the socket itself, which lets the listener tell sockets apart. The
 * constructor is private, so connect is the only way to get a socket. connect sets a 30-second
 * lost-connection check before starting the connection.
 */
package com.zy16163.cloudphone.core;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The gateway socket of a mirrored (shadow) device group: connects on creation and reports to
 * its listener with its url.
 */
public final class PermissionResultListener extends WebSocketClient {
    /** Events of a shadow socket. */
    public interface Listener {
        void onOpen(String url, PermissionResultListener socket);

        void onMessage(String url, PermissionResultListener socket, String message);

        void onClose(String url, PermissionResultListener socket, int code, String reason, boolean remote);

        void onError(String url, PermissionResultListener socket, Exception e);
    }

    private final String url;
    private final Listener listener;

    private PermissionResultListener(String url, Listener listener) {
        super(URI.create(url));
        this.url = url;
        this.listener = listener;
    }

    /** A new socket to url, connecting. */
    public static PermissionResultListener connect(String url, Listener listener) {
        PermissionResultListener socket = new PermissionResultListener(url, listener);
        socket.setConnectionLostTimeout(30);
        // connect returns at once and the connection opens on the library's own thread, so callers
        // get the socket before onOpen has run.
        socket.connect();
        return socket;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        listener.onOpen(url, this);
    }

    @Override
    public void onMessage(String message) {
        listener.onMessage(url, this, message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        listener.onClose(url, this, code, reason, remote);
    }

    @Override
    public void onError(Exception e) {
        listener.onError(url, this, e);
    }
}
