/*
 * Connects the host app to the cloud session's microphone and to local device events. init
 * supplies the view and RtcClient, destroy clears both, and every controller-dependent call then
 * reports false. Unmuting runs a permission chain. The Permission service requests RECORD_AUDIO,
 * the embedding app's delegate is consulted through Notifier, applyNotifyResult proceeds or
 * cancels, and handlePermissionResult passes the outcome to the caller's listener. Muting needs no
 * permission and reports handleFlag(true) directly. Camera-open and read-clipboard events arrive
 * from Notifier and fan out to listeners under the handler's monitor.
 */
package com.quavino.gaming.core.handler;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.quavino.gaming.api.handler.IDeviceHandler;
import com.zy16163.cloudphone.core.ActivityUtils;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.PermissionResultScope;
import com.zy16163.cloudphone.core.Permission;
import com.zy16163.cloudphone.core.PermissionRequester2;
import com.zy16163.cloudphone.core.RtcClient;
import com.zy16163.cloudphone.core.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceHandler implements IDeviceHandler {
    public static final String TAG = "DeviceHandler";
    private RtcClient controller;
    /**
     * A listener added twice is called twice per event; unregister removes one occurrence.
     */
    private final List<OnDeviceAction> listeners=Collections.synchronizedList(new ArrayList<>());
    private View view;
    public DeviceHandler() {
    }

    /**
     * Must run before isSupportMicrophone or setMicrophoneMute can return true, since both depend
     * on controller, and unmuting also needs view to find an Activity.
     */
    public void init(View view, RtcClient controller) {
        this.controller = controller;
        this.view=view;
    }

    public void destroy() {
        this.controller =null;
        this.view=null;
    }

    public void notifyCameraOpen() {
        Logger2.info(TAG,"notifyCameraOpen");
        synchronized (this) {
            // A listener exception is not caught, so it ends this pass and propagates to the
            // Notifier caller.
            for (OnDeviceAction l : listeners) {
                l.onCameraOpen();
            }
        }
    }

    public void notifyReadClipboard() {
        Logger2.info(TAG,"notifyReadClipboard");
        synchronized (this) {
            for (OnDeviceAction l : listeners)
                l.onReadClipboard();
        }
    }

    @Override
    public void registerListener(OnDeviceAction listener) {
        Logger2.info(TAG,"registerListener"+listener);
        synchronized (this) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(OnDeviceAction listener) {
        Logger2.info(TAG,"unregisterListener"+listener);
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean isSupportMicrophone() {
        // Without a controller, before init or after destroy, the microphone is reported
        // unsupported.
        if (controller!=null) {
            return controller.isAudioEnabled();
        }
        return false;
    }

    /**
     * The Permission service hands this a PermissionResultScope. Notifier lets the embedding app's
     * delegate answer, or proceeds directly when no delegate exists, and applyNotifyResult turns
     * that answer into proceed or cancel.
     */
    private void requestMicrophonePermission(PermissionResultScope resultResponse) {
        Notifier.handleUserNotify(view,Manifest.permission.RECORD_AUDIO,(isAccess)->{
            applyNotifyResult(resultResponse,isAccess);
        });
    }

    private void handlePermissionResult(SetResultListener resultListener,PermissionRequester2 resultDeferred){
        if(resultDeferred.isGranted()){
            Logger2.infoWith(TAG,"permission is granted.", Manifest.permission.RECORD_AUDIO);
            // Unmuting happens only after the grant; controller is read again here and may have
            // been cleared between the request and this callback.
            RtcClient current = controller;
            resultListener.onResult(current != null && current.handleFlag(false));
        }else {
            Logger2.warnWith(TAG, "permission_forbid...", Manifest.permission.RECORD_AUDIO);
            resultListener.onResult(false);
        }
    }

    @Override
    public void setMicrophoneMute(boolean mute, SetResultListener listener) throws IllegalAccessException, InstantiationException {
        Logger2.infoWith(TAG,"setMicrophoneMute"+mute,listener);
        // Before init or after destroy there is nothing to control, so the listener gets false at
        // once.
        if (controller==null) {
            listener.onResult(false);
            return;
        }
        if (mute) {
            listener.onResult(controller.handleFlag(true));
        } else {
            // The permission request needs an Activity; if the view resolves to none, unmuting
            // reports false and no request is made.
            Activity activity = ActivityUtils.getActivity(view);
            if (activity==null) {
                listener.onResult(false);
                return;
            }
            ServiceLocator.get(Permission.class)
                    .request(Manifest.permission.RECORD_AUDIO,this::requestMicrophonePermission,(res)->{
                handlePermissionResult(listener,res);
            }, activity);
        }
    }

    private static void applyNotifyResult(PermissionResultScope resultresponse, boolean isAccess){
        // The two checks are complementary, so exactly one of proceed(true) or cancel(null) runs
        // for each answer.
        if(isAccess){
            resultresponse.proceed(true);
        }
        if(!isAccess) {
            resultresponse.cancel(null);
        }
        Logger2.infoWith(TAG,"handleUserNotify",isAccess);
    }
}
