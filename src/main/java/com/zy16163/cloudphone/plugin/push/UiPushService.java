/*
 * Runs the UI-side half of push: it binds and starts `PushService`, reaches it through the
 * `RemotePushService` binder and receives raw JSON through a registered `ServiceCallback`. Each
 * message is decoded on the binder thread and then dispatched on the main thread. Depending on its
 * type it sets the auth flag, completes a pending request by id, shows a toast or posts to
 * EventBus, and then reaches every `ResponseListener`. `stop` unbinds and, 3 s later, stops the
 * service and kills the process whose pid it reported. A start within that window cancels the
 * kill.
 */
package com.zy16163.cloudphone.plugin.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;

import kotlin.Unit;
import com.zy16163.cloudphone.core.AccountProvider;
import org.greenrobot.eventbus.EventBus;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.PendingRequest;
import com.zy16163.cloudphone.core.PushManager;
import com.zy16163.cloudphone.core.RecordLogger;
import com.zy16163.cloudphone.core.ResponseCodec;
import com.zy16163.cloudphone.core.PushManager.ResponseListener;
import com.zy16163.cloudphone.core.ServiceLocator;
import com.zy16163.cloudphone.core.ToastUtils;
import com.zy16163.cloudphone.api.push.data.response.Response;
import com.zy16163.cloudphone.api.push.data.response.ResponseAuth;
import com.zy16163.cloudphone.api.push.data.response.ResponseGetStatus;
import com.zy16163.cloudphone.api.push.data.response.ResponsePushReconnected;
import com.zy16163.cloudphone.api.push.data.response.ResponseResult;
import com.zy16163.cloudphone.api.push.data.response.ResponseToast;
import com.zy16163.cloudphone.network.CGService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class UiPushService implements PushManager {
    /**
     * Delay in milliseconds between `stop` and the forced stop done by message 1.
     */
    private final long START_STOP_PUSH_DELAY = 3 * 1000;
    /**
     * -1 means no pid is known; it is set from the remote service on connect and reset after a
     * kill.
     */
    private int pid = -1;
    private volatile boolean authenticated = false;
    /**
     * Keyed by request id. An entry is removed by the first result carrying its id, so a second
     * result with the same id finds nothing.
     */
    private final HashMap<String, PendingRequest> pendingRequests = new HashMap<>();
    private final List<ResponseListener> listeners = new LinkedList<>();
    private RemotePushService remoteService = null;
    /**
     * Message 1 is the forced stop. It is sent at once on disconnect and after
     * `START_STOP_PUSH_DELAY` on `stop`, and `startLocal` removes it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Logger2.d("UIPushServiceImpl", "try force stop service");
                // Skipped when no pid was reported or the process was already killed. Failures of
                // both steps are swallowed, so `pid` is always reset.
                if (pid > 0) {
                    Context context = MainThreadDispatcher.INSTANCE.getApplication();
                    try {
                        context.stopService(new Intent(context, PushService.class));
                    } catch (Exception e) {
                    }
                    try {
                        Process.killProcess(pid);
                    } catch (Exception e) {
                    }
                    pid = -1;
                }
            }
        }
    };
    private final RecordLogger recordLog = new RecordLogger("push_record_log", 30);
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger2.d("UIPushServiceImpl", "onServiceConnected");
            remoteService = RemotePushService.Stub.asInterface(iBinder);
            try {
                // If this call fails, `pid` keeps its earlier value, yet the callback below is
                // still registered.
                pid = remoteService.getPid();
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
            try {
                remoteService.register(callback);
            } catch (RemoteException e) {
                Logger2.logError(e);
            }
            Logger2.d("UIPushServiceImpl", "during start = false" + ", on connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger2.d("UIPushServiceImpl", "onServiceDisconnected");
            // Nothing to undo if no binder was ever received.
            if (remoteService == null) return;
            try {
                remoteService.unregister(callback);
            } catch (RemoteException e) {
            }
            remoteService = null;
            Logger2.d("UIPushServiceImpl", "during start = false" + ", on disconnected");
            uiHandler.removeMessages(1);
            // Any delayed kill is replaced by an immediate one, so a service that drops its
            // binding is stopped at once.
            uiHandler.sendEmptyMessage(1);
        }
    };
    private final ServiceCallback callback = new ServiceCallback.Adapter() {
        @Override
        public void deliver(String rawJson) {
            handleRawMessage(rawJson);
        }
    };

    private void handleRawMessage(String rawJson) {
        Logger2.v("UIPushServiceImpl", "onMessage", rawJson);
        final Response response = ResponseCodec.INSTANCE.decode(rawJson);
        // Messages that fail to decode are dropped, and listeners never see them.
        if (response == null) return;
        uiHandler.post(() -> dispatchResponse(response, rawJson));
    }

    private List<ResponseListener> copyListeners() {
        // A snapshot lets a listener register or unregister during its callback without breaking
        // the loop.
        return new ArrayList<>(listeners);
    }

    private static void publishReconnected(Response response) {
        EventBus.getDefault().post(response);
    }

    private static Unit logReconnected() {
        ToastUtils.showToastText("push reconnected");
        return null;
    }

    /**
     * Runs on the main thread. Every decoded response reaches the listeners after its
     * type-specific step, except an invalid toast, which returns early.
     */
    private void dispatchResponse(Response response, String rawJson) {
        if (response instanceof ResponseAuth || response instanceof ResponseGetStatus) {
            if (response instanceof ResponseAuth) {
                authenticated = true;
            }
        } else if (response instanceof ResponseResult) {
            ResponseResult responseResult = (ResponseResult) response;
            // Removing before invoking means a callback runs at most once per id; a result with no
            // entry or no callback is only passed on to listeners.
            PendingRequest pendingRequest = pendingRequests.remove(responseResult.id);
            if (pendingRequest != null && pendingRequest.callback != null) {
                pendingRequest.callback.invoke(responseResult);
            }
        } else if (response instanceof ResponseToast) {
            ResponseToast responseToast = (ResponseToast) response;
            if (responseToast.isInValid()) {
                return;
            }
            if (((ResponseToast) response).isToastInApp()) {
                ToastUtils.showToastText(responseToast.getMsg());
            } else {
                EventBus.getDefault().post(response);
            }
        } else if (response instanceof ResponsePushReconnected) {
            // The EventBus post runs on a later main-loop turn, after the listeners below. The
            // toast waits until `MainThreadDispatcher` is initialized.
            uiHandler.post(() -> publishReconnected(response));
            MainThreadDispatcher.INSTANCE.invokeWhenInitialized(
                    () -> logReconnected()
            );
        } else {
            // Responses of any other type are posted to EventBus on a later main-loop turn, so the
            // listeners below see them first.
            uiHandler.post(() -> publishResponse(response));
        }
        for (ResponseListener l : copyListeners()) {
            l.onResponse(response, rawJson);
        }
    }

    private static void publishResponse(Response response) {
        EventBus.getDefault().post(response);
    }

    private final int mode = 1;

    @Override
    public void init() {
    }

    @Override
    public final void startWithParams(String url, String uid, String encrypt, String token) {
        startLocal(url, uid, encrypt, token, false);
    }

    /**
     * Binds before starting. On Android O and later the foreground flag selects
     * `startForegroundService`; the extras carry the credentials to the service.
     */
    public final void startLocal(String url, String uid, String encrypt,
                                 String token, boolean foreground) {
        Logger2.d("UIPushServiceImpl", "start local");
        // Cancels a forced stop still pending from an earlier `stop`.
        uiHandler.removeMessages(1);
        Context context = MainThreadDispatcher.INSTANCE.getApplication();
        Intent intent = new Intent(context, PushService.class);
        intent.putExtra("foreground", foreground);
        intent.putExtra("uid", uid);
        intent.putExtra("encrypt", encrypt);
        intent.putExtra("token", token);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (foreground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            // A failure of `startService` is swallowed; the binding made above still creates the
            // service through `BIND_AUTO_CREATE`.
            try {
                context.startService(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void restartLocal() {
        Logger2.d("UIPushServiceImpl", "restart local");
        AccountProvider accountProvider = ServiceLocator.INSTANCE.get(AccountProvider.class);
        // Does nothing while logged out; otherwise it restarts with the current server's push
        // address and the account's credentials.
        if (!accountProvider.isLoggedIn()) return;
        startWithParams(CGService.getCurrentServer().getPush(), accountProvider.getUid(), accountProvider.getEncryptKey(),
                accountProvider.getToken());
    }

    @Override
    public final void stop() {
        // Does nothing unless a binder has been received.
        if (remoteService == null) return;
        Logger2.d("UIPushServiceImpl", "stop local");
        authenticated = false;
        try {
            // The remote service is told to stop before the unbind and the delayed forced stop.
            remoteService.stop();
        } catch (RemoteException e) {
            Logger2.logError(e);
        }
        Logger2.d("UIPushServiceImpl", "mpid = " + pid);
        Context context = MainThreadDispatcher.INSTANCE.getApplication();
        try {
            Logger2.d("UIPushServiceImpl", "unbind service");
            context.unbindService(serviceConnection);
        } catch (Exception e) {
        }
        // force-stops the push service process after the delay
        uiHandler.sendEmptyMessageDelayed(1, START_STOP_PUSH_DELAY);
    }
}
