/*
 * Bridges view- or context-level events to the handlers of the gaming view cached under that key
 * in NApi. Each notify method looks up the IGamingView, takes its device or cloud-device handler,
 * and forwards only when that handler is the concrete DeviceHandler or CloudDeviceHandler from
 * this package. Otherwise the event is dropped without notice. Permission prompts go instead to
 * the gaming view's delegate.
 */
package com.quavino.gaming.core.handler;

import android.content.Context;
import android.view.View;

import com.quavino.gaming.api.IGamingView;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.handler.ICloudDeviceHandler;
import com.quavino.gaming.api.handler.IDeviceHandler;
import com.quavino.gaming.api.handler.OnUserNotified;

public final class Notifier {
    public static void notifyReadClipboard(View view) {
        // A missing cached gaming view, a null handler or a different IDeviceHandler
        // implementation all end with nothing notified.
        IGamingView gs = NApi.getIns().getCache().get(view);
        IDeviceHandler device = gs != null ? gs.getDevice() : null;
        if (device instanceof DeviceHandler) {
            ((DeviceHandler) device).notifyReadClipboard();
        }
    }

    /**
     * With no cached gaming view or no delegate, the request proceeds as if agreed. The View
     * overload below behaves the same way; only the cache key type differs.
     */
    public static void handleUserNotify(Context view, String type, OnUserNotified notified){
        IGamingView gs = NApi.getIns().getCache().get(view);
        if(gs!=null&&gs.getDelegate()!=null){
            gs.getDelegate().onRequestPermission(type,notified);
        }else {
            notified.proceed(true);
        }
    }

    public static void notifyCameraOpen(Context view) {
        IGamingView gs = NApi.getIns().getCache().get(view);
        IDeviceHandler device = gs != null ? gs.getDevice() : null;
        if (device instanceof DeviceHandler) {
            ((DeviceHandler) device).notifyCameraOpen();
        }
    }

    public static void handleUserNotify(View view, String type, OnUserNotified notified){
        IGamingView gs = NApi.getIns().getCache().get(view);
        if(gs!=null&&gs.getDelegate()!=null){
            gs.getDelegate().onRequestPermission(type,notified);
        }else {
            notified.proceed(true);
        }
    }

    public static void notifyCloudClipBoardChange(View view,String text) {
        IGamingView gs = NApi.getIns().getCache().get(view);
        ICloudDeviceHandler device = gs != null ? gs.getCloudDevice() : null;
        if (device instanceof CloudDeviceHandler) {
            ((CloudDeviceHandler) device).notifyClipboardChange(text);
        }
    }

    public static void notifyPictureSaved(View view,int code, String url) {
        IGamingView gs = NApi.getIns().getCache().get(view);
        ICloudDeviceHandler device = gs != null ? gs.getCloudDevice() : null;
        if (device instanceof CloudDeviceHandler) {
            ((CloudDeviceHandler) device).notifyPictureSaved(code, url);
        }
    }
}
