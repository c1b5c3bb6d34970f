/*
 * Fans out cloud-device events, clipboard text and picture-save results, to registered
 * OnCloudDeviceAction listeners. Notifier finds this handler for a view and calls the notify
 * methods. Register, unregister and each notify pass all hold the handler's own monitor, so a pass
 * never overlaps a list change made from another thread.
 */
package com.quavino.gaming.core.handler;

import com.quavino.gaming.api.handler.ICloudDeviceHandler;
import com.zy16163.cloudphone.core.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudDeviceHandler implements ICloudDeviceHandler {
    public final static String TAG="CloudDevice";
    /**
     * A listener added twice is called twice per event; unregister removes one occurrence at a
     * time.
     */
    private final List<OnCloudDeviceAction> listeners= Collections.synchronizedList(new ArrayList<>());
    public void notifyClipboardChange(String text) {
        Logger2.info(TAG,"notifyClipboardChange text:"+text);
        synchronized (this) {
            for (OnCloudDeviceAction l : listeners) {
                // Each call is wrapped, so a listener that throws is logged and the remaining
                // listeners still receive the text.
                try {
                    l.onClipBoardChanged(text);
                } catch(Exception e) {
                    Logger2.warn(e);
                }
            }
        }
    }

    public void notifyPictureSaved(int code, String url) {
        Logger2.info(TAG,"notifyPictureSaved code:"+code+",url:"+url);
        synchronized (this) {
            // Listener exceptions are not caught here: one that throws reaches the Notifier caller
            // and the listeners after it are skipped.
            for (OnCloudDeviceAction l : listeners) {
                l.onPictureSaved(code, url);
            }
        }
    }

    @Override
    public void registerListener(OnCloudDeviceAction listener) {
        Logger2.info(TAG,"registerListener"+listener);
        synchronized (this) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(OnCloudDeviceAction listener) {
        Logger2.info(TAG,"unregisterListener"+listener);
        synchronized (this) {
            listeners.remove(listener);
        }
    }
}
