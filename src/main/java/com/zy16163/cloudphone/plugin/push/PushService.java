/*
 * Runs the push connection in a Service and relays its messages to bound clients over Binder.
 * onStartCommand takes uid and token from the start intent or, failing that, from the stored
 * login. startPush connects PushClientImpl and schedules the keep-alive timers, whose wakes come
 * back through onWake to refresh or reconnect. Each message from the connection is posted to the
 * main thread, delivered to every registered ServiceCallback or queued while none is registered,
 * and passed once to PushMessageHandler. Queued messages are replayed when a client registers
 * through the binder.
 */
package com.zy16163.cloudphone.plugin.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zy16163.cloudphone.core.AppInfo;
import com.zy16163.cloudphone.core.ExtFunctionsKt;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.PushMessageHandler;
import com.zy16163.cloudphone.core.SharedPrefs;
import com.zy16163.cloudphone.network.CGService;

import java.util.ArrayList;

public class PushService extends Service implements AlarmScheduler.WakeCallback, PushClient.Listener {

    /**
     * Holds the clients' callbacks; beginBroadcast and finishBroadcast must always be paired
     * around any iteration over it.
     */
    private final RemoteCallbackList<ServiceCallback> callbacks = new RemoteCallbackList<>();
    private final PushClient pushController = new PushClientImpl();
    /**
     * Messages that arrived while no client was registered, in arrival order, waiting for the next
     * register call.
     */
    private ArrayList<String> pendingMessages = new ArrayList<>();

    private Handler mainHandler;

    /**
     * Reads uid, token and encrypt from the "user" store under the same keys that startPush reads
     * from its argument.
     */
    private Bundle buildLoginBundle(){
        Bundle bundle = new Bundle();
        SharedPrefs pref = SharedPrefs.KeyValueStoreFactory.get("user");
        bundle.putString("uid", pref.getString("uid"));
        bundle.putString("token", pref.getString("token"));
        bundle.putString("encrypt", pref.getString("encrypt"));
        return bundle;
    }

    /**
     * Returned by onBind; each method runs on a Binder thread of this process.
     */
    private final RemotePushService.Stub binder = new RemotePushService.Stub() {

        @Override
        public void stop() throws RemoteException {
            Logger2.i("PushService", ":remote stop");
            shutdown();
        }

        @Override
        public void register(ServiceCallback cb) throws RemoteException {
            callbacks.register(cb);

            // Each replay is broadcast later on the main thread, without handling it again. The
            // callback is already registered by then, so it receives them.
            for (final String msg : pendingMessages) {
                // The runnables capture each message, so clearing the list right after posting
                // them loses nothing.
                MainThreadDispatcher.INSTANCE.runRunnableOnMainThread(() -> {
                    broadcastMessage(msg, false);
                });
            }
            pendingMessages.clear();
        }

        @Override
        public void unregister(ServiceCallback cb) throws RemoteException {
            callbacks.unregister(cb);
        }

        @Override
        public void send(String msg) throws RemoteException {
            Logger2.d("PushService", ":remote send:" + msg);
            // Forwarded to the push connection without checking whether it is connected.
            pushController.send(msg);
        }

        @Override
        public boolean isReady() throws RemoteException {
            return true;
        }

        @Override
        public void setForeground(boolean foreground) throws RemoteException {

        }

        @Override
        public int getPid() throws RemoteException {
            return android.os.Process.myPid();
        }
    };

    /**
     * A message arriving from the connection, so it is handed to PushMessageHandler as well as to
     * clients.
     */
    private void broadcastMessage(String msg) {
        broadcastMessage(msg, true);
    }

    /**
     * handle is false for a replayed message, which was handled when it first arrived.
     */
    private void broadcastMessage(String msg, boolean handle) {
        try {
            // Counts the clients alive at this moment; finishBroadcast in finally closes the
            // broadcast even when delivery throws.
            int clients = callbacks.beginBroadcast();
            // With zero clients, e.g. before any app process has bound, the message waits in
            // pendingMessages until register replays it.
            if (clients == 0) {
                // 暂无客户端, 等注册后再分发
                pendingMessages.add(msg);
            } else {
                for (int i = 0; i < clients; ++i) {
                    try {
                        callbacks.getBroadcastItem(i).deliver(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            callbacks.finishBroadcast();
        }
        // Runs once for every message, when it arrives, whether it was delivered to clients or queued.
        if (handle) {
            PushMessageHandler.handleMessage(this, msg);
        }
    }

    /**
     * Cancels alarms first so no wake restarts the connection being stopped.
     */
    private void shutdown() {
        AlarmScheduler.cancelAlarms(this);
        pushController.stop();
    }

    private void handleIntent(Intent intent) {
    }

    /**
     * Does nothing when the server's push address, uid or token is empty; encrypt may be empty and
     * is passed as the sid argument. A failure while scheduling is logged after the connection has
     * already started.
     */
    private void startPush(Bundle args) {
        String push = CGService.getCurrentServer().getPush();
        String uid = args.getString("uid");
        String encrypt = args.getString("encrypt");
        String token = args.getString("token");
        if (TextUtils.isEmpty(push) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            return;
        }
        pushController.connect(push, uid, encrypt, token, AppInfo.getVersionCode());
        try {
            AlarmScheduler.scheduleAlarms(this, this);
        } catch (Throwable e) {
            Logger2.w(e);
        }
    }

    @Override
    public void onWake(Context context) {
        String uid = ExtFunctionsKt.orEmptyString(SharedPrefs.KeyValueStoreFactory.get("user").getString("uid"));
        if (uid.isEmpty()) {
            // 已经登出
            return;
        }
        if (pushController.isRunning()) {
            pushController.refresh();
        } else {
            startPush(buildLoginBundle());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.i("PushService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.i("PushService", "onCreate");
        // Registered once per service instance and removed in onDestroy, so every message reaches
        // onMessage during the service's life.
        pushController.registerListener(this);
    }
    @Override
    public synchronized void onMessage(final String msg){
        MainThreadDispatcher.INSTANCE.runRunnableOnMainThread(() -> {
            broadcastMessage(msg);
        });
    }

    @Override
    public void onDestroy() {
        Logger2.i("PushService", "onDestroy");
        pushController.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.i("PushService", "onStartCommand, service = " + this);
        if (mainHandler == null) {
            mainHandler = new Handler(getMainLooper());
        }
        handleIntent(intent);
        // Intent extras win only when both uid and token are non-empty; otherwise the stored login
        // is used.
        if (intent != null && intent.getExtras() != null
                && !TextUtils.isEmpty(intent.getExtras().getString("uid"))
                && !TextUtils.isEmpty(intent.getExtras().getString("token"))) {
            startPush(intent.getExtras());
        } else {
            startPush(buildLoginBundle());
        }
        // START_STICKY lets the system restart the service with a null intent, which takes the
        // stored-login branch above.
        return START_STICKY;
    }
}
