/*
 * Keeps one socket per shadow device url for a game launch. On open it sends the url's auth, it
 * decodes incoming frames, and it broadcasts encrypted messages to every open socket. start
 * creates the worker and connects, and release queues the socket close and the worker shutdown.
 * ShadowDeviceManager holds the per-url info and a set of handled urls that an error or close
 * frame took offline. Those urls are not retried until the delegate calls reconnect or giveUp on
 * the ShadowControl passed to onOffline. Other closes are reported and retried three seconds
 * later.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.api.handler.IShadowClientHandler;
import com.quavino.gaming.hex.CloseMessage;
import com.quavino.gaming.hex.ErrorEvent;
import com.quavino.gaming.hex.EventCommand;
import com.quavino.gaming.hex.GameLaunchParams;
import com.quavino.gaming.hex.Message2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// 连接相关的回调都投递到 worker 串行处理，通知 delegate 时切回主线程
public final class ShadowClientManager implements IShadowClientHandler {
    private static final String TAG = "Shadow";
    private IShadowClientHandler.ShadowDelegate delegate;
    /**
     * Null before start and after release. While it is null, post and scheduleReconnect drop their
     * tasks.
     */
    private volatile TaskExecutor worker;
    private final ShadowDeviceManager sessions = new ShadowDeviceManager();
    private final MessageCodec codec = new MessageCodec();
    /**
     * Set from outside. While it is false, offline notifications are dropped.
     */
    private volatile boolean hostConnected = false;

    private void notifyRegionOffline(){
        Logger2.debug("Shadow","notifyRegionOffline",delegate);
        if(!hostConnected) {
            Logger2.info("Shadow","host connect is disconnect, ignore this notify");
            return;
        }
        // Copied on the worker, so the set handed to the main thread is a snapshot.
        final Set<String> offlines = new HashSet<>(sessions.getHandledDevices());
        final List<String> connected =sessions.collectHandledDevices();
        if(offlines.isEmpty()){
            Logger2.info("Shadow","no offline devices, ignore it");
            return;
        }
        MainThreadDispatcher.INSTANCE.getMainHandler().post(()->notifyOffline(offlines,connected));
    }

    private void stopConnections(){
        // Runs on the worker, so it is ordered after any connect already queued and ahead of
        // release's shutdown task.
        post(()->{ if(!sessions.isIdle()) closeAllSockets(); });
    }

    private void connectDevices(GameLaunchParams gameLaunchParams){
        sessions.startShadowDevices(gameLaunchParams);
        // When the manager is idle after starting, no socket is opened and the delegate is not
        // told.
        if(sessions.isIdle()) return;
        HashMap<String,String> connected = new HashMap<>();
        for(String url : sessions.getShadowDeviceNames()){
            ShadowDeviceManager.ShadowInfo info = sessions.getShadowInfo(url);
            if(info == null) continue;
            // An earlier socket for the same url is closed first. Its later close event is skipped
            // in onClose because it is no longer the url's current socket.
            if(info.callback!=null){
                info.callback.close();
            }
            info.callback = PermissionResultListener.connect(url, connectionListener);
            connected.put(url,info.device);
        }
        MainThreadDispatcher.INSTANCE.getMainHandler().post(()->notifyConnected(connected));
    }

    private void post(Runnable runnable){
        final TaskExecutor executor = worker;
        // Once release has nulled the worker, the task is dropped silently.
        if(executor!=null) executor.execute(runnable);
    }

    private void broadcastRaw(String message){
        for (ShadowDeviceManager.ShadowInfo info : sessions.getShadowInfos()) {
            // Sockets that are not open are skipped, so nothing is queued for them. A failing send
            // is logged and the loop moves on to the next url.
            if(info.callback!=null&&info.callback.isOpen()) {
                try {
                    info.callback.send(message);
                } catch (Exception e) {
                    Logger2.warn(TAG, e);
                }
            }
        }
    }
    private void notifyConnected(HashMap<String,String> connected){
        // Read once into a local, so a concurrent setShadowDelegate cannot change it between the
        // null check and the call.
        ShadowDelegate delegate = this.delegate;
        if(delegate!=null) delegate.onConnect(connected);
    }

    private void notifyOffline(Set<String> offlines, List<String> connected) {
        ShadowDelegate delegate = this.delegate;
        if(delegate!=null) {
            delegate.onOffline(offlines,connected,shadowControl);
        }
    }

    private void reconnectDevice(String url){
        // A retry scheduled before release still runs on the shut-down worker; it opens nothing.
        if(worker == null) return;
        // A handled url stays down until reconnectAll or giveUp, so a pending timed retry must not
        // reopen it.
        if(sessions.isHandled(url)) {
            Logger2.debug(TAG, "triggerReconnect isOffline", url);
            return;
        }
        ShadowDeviceManager.ShadowInfo info = sessions.getShadowInfo(url);
        // If the url was given up in the meantime, its info is gone and nothing is opened.
        if (info != null) {
            if(info.callback!=null) info.callback.close();
            info.callback = PermissionResultListener.connect(url, connectionListener);
        }
    }
    private final PermissionResultListener.Listener connectionListener = new PermissionResultListener.Listener(){
        @Override
        public void onError(String url, PermissionResultListener listener, Exception e) {
            Logger2.debug(TAG, "onError",listener,e);
        }
        @Override
        public void onClose(String url, PermissionResultListener listener, int code, String reason, boolean remote) {
            Logger2.debug(TAG, "onClose",code,reason,remote,Thread.currentThread().getName());
            // Moved to the worker, so the decision reads session state in the same serial order as
            // connects and reconnects.
            post(()->onClose(url, listener));
        }

        // A handled url was taken offline on purpose, so its close neither notifies nor retries.
        // Any other close of the url's current socket reports a disconnect and retries after a delay.
        private void onClose(String url, PermissionResultListener listener) {
            if(sessions.isHandled(url)){
                Logger2.debug(TAG,"onClose","is offline url,skipping");
                return;
            }
            ShadowDeviceManager.ShadowInfo info = sessions.getShadowInfo(url);
            // After a giveUp, info is null. The disconnect then goes unreported, but a retry is
            // still scheduled, and reconnectDevice turns it into a no-op.
            if(info != null && info.callback != listener){
                Logger2.debug(TAG,"onClose","stale socket,skipping");
                return;
            }
            if(info !=null){
                MainThreadDispatcher.INSTANCE.getMainHandler().post(()->onDisconnect(url,info));
            }
            scheduleReconnect(url);
        }

        private void onDisconnect(String url, ShadowDeviceManager.ShadowInfo info) {
            if(delegate!=null)delegate.onDisconnect(url,info.devices);
        }

        @Override
        public void onOpen(String url, PermissionResultListener listener) {
            Logger2.debug(TAG, "onOpen",url,listener);
            // Posted to the worker so the auth lookup sees the current session state.
            post(()->sendPending(url,listener));
        }
        private void sendPending(String url,PermissionResultListener listener){
            ShadowDeviceManager.ShadowInfo info = sessions.getShadowInfo(url);
            // The url's auth is the first thing sent on each new socket. A socket whose url was
            // given up is closed instead of being left open.
            if(info!=null){
                String auth = info.auth.toString();
                listener.send(auth);
                Logger2.debug(TAG, "send",auth);
            }
            else {
                try {
                    listener.close();
                } catch (Exception e) {
                    Logger2.warn(e);
                }
            }
        }
        @Override
        public void onMessage(String url, PermissionResultListener listener, String message) {
            // Decrypted on the callback thread before posting, so the worker only parses plain
            // text.
            final String msg=codec.decrypt(message);
            Logger2.debug(TAG, "onMessage",msg,message);
            post(()->onFrame(msg,url));
        }

        private void onFrame(String msg,String url) {
            Message2 message =Message2.fromJson(msg);
            // An ignorable error does nothing. Any other error, or a close frame, marks the url
            // handled, which stops retries for it, and then queues the offline report.
            if(message instanceof ErrorEvent){
                ErrorEvent err = (ErrorEvent) message;
                if(err.isIgnoreAble()) return;
                sessions.markHandled(url);
                // Queued on the worker, so the offline report runs after this frame has been
                // processed.
                worker.execute(this::onFatalError);
                Logger2.error(TAG,"fatal error",err.errorCode,err.errorMessage);
            }
            else if(message instanceof CloseMessage){
                sessions.markHandled(url);
                worker.execute(this::onRecoverableError);
            }
            else if(message instanceof  EventCommand){
                EventCommand event = (EventCommand) message;
                // Info is null if the url was given up, and onEvent then passes a null device.
                ShadowDeviceManager.ShadowInfo info = sessions.getShadowInfo(url);
                MainThreadDispatcher.INSTANCE.getMainHandler().post(()->onEvent(url,info,event));
            }
        }
        private void onEvent(String url, ShadowDeviceManager.ShadowInfo info, EventCommand event){
            if(delegate!=null)delegate.onEvent(url,info==null?null:info.device,event.eventName,event.eventJson);
        }
        private void onRecoverableError(){
            notifyRegionOffline();
        }
        private void onFatalError(){
            notifyRegionOffline();
        }
    };

    private final ShadowControl shadowControl =new ShadowControl() {
        @Override
        public void reconnect(Set<String> urls) {
            // Reconnects every handled url through reconnectAll on the worker.
            post(()->reconnectAll());
        }

        private void reconnectAll() {
            ShadowClientManager.this.scheduleReconnectAll();
        }

        @Override
        public void giveUp(Set<String> urls) {
            post(()->giveUpDevices(urls));
        }

        private void giveUpDevices(Set<String> urls) {
            // Removed infos no longer resolve by url, so later timed retries and sendPending find
            // nothing for them. The caller's set is then emptied.
            List<ShadowDeviceManager.ShadowInfo> infos = sessions.removeShadowInfos(urls);
            urls.clear();
            for (ShadowDeviceManager.ShadowInfo info : infos) {
                if(info.callback!=null&&info.callback.isOpen()) {
                    try {
                        info.callback.close();
                    } catch (Exception ex) {
                        Logger2.warn(TAG, ex);
                    }
                }
                info.callback =null;
            }
        }
    };
    private void closeAllSockets() {
        for (ShadowDeviceManager.ShadowInfo info : sessions.getShadowInfos()) {
            try {
                // A failing close is logged, and the loop continues with the next url.
                info.callback.close();
            } catch (Exception e) {
                Logger2.warn(TAG,e);
            }
        }
    }
    private void reconnectAll() {
        // Only handled urls get a new socket; the others keep the one they have.
        for(String url : sessions.getHandledDevices()){
            ShadowDeviceManager.ShadowInfo info = sessions.getShadowInfo(url);
            if(info == null) continue;
            if(info.callback!=null){
                info.callback.close();
            }
            info.callback = PermissionResultListener.connect(url, connectionListener);
        }
        // Cleared only after every socket is replaced; close events for the old sockets are
        // skipped in onClose because they are no longer the url's current socket.
        sessions.clearHandled();
    }
    public void scheduleReconnect(String url){
        Logger2.debug(TAG, "triggerReconnect",url);
        TaskExecutor executor = worker;
        // Each unexpected close leads to one retry, run on the worker 3000 ms later.
        if(executor!=null) executor.executeDelayed(()->reconnectDevice(url),3000L);
    }
    public void scheduleReconnectAll(){
        post(this::reconnectAll);
    }

    public void send(Message2 message) {
        // The text form is encrypted once, and broadcast then sends the same ciphertext to every
        // open socket.
        if(sessions.isIdle()) return;
        String text = message.toString();
        Logger2.debug(TAG, "send",text);
        broadcast(codec.encrypt(text));
    }

    public void setHostConnected(boolean status){
        hostConnected = status;
    }

    /**
     * The shutdown is queued behind the socket close. Nulling the worker makes later posts no-ops.
     * It does nothing when there is no worker.
     */
    public void release() {
        if(worker == null) return;
        stopConnections();
        TaskExecutor exc = worker;
        if(exc !=null) exc.execute(()->exc.shutdown());
        worker =null;
    }

    @Override
    public void setShadowDelegate(IShadowClientHandler.ShadowDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Synchronized so two concurrent starts cannot each create a worker. A later start reuses the
     * existing worker.
     */
    public synchronized void start(GameLaunchParams gameLaunchParams) {
        // Without shadow devices no worker is created, so later broadcasts and reconnects stay
        // no-ops.
        if(gameLaunchParams.shadowDevices == null||gameLaunchParams.shadowDevices.isEmpty()){
            Logger2.info(TAG,"no shadow region, skip startAll");
            return;
        }
        TaskExecutor exc = worker;
        if(exc ==null) worker = exc = new TaskExecutor();
        post(()->connectDevices(gameLaunchParams));
    }

    public void broadcast(String message){
        // Checked on the caller's thread, so nothing is queued when there are no sessions.
        if(sessions.isIdle()) return;
        post(()->broadcastRaw(message));
    }
}
