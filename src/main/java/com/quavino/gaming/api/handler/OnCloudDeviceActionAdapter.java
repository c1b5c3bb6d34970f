/*
 * Empty OnCloudDeviceAction, so listeners override only the callbacks they need.
 */
package com.quavino.gaming.api.handler;

public class OnCloudDeviceActionAdapter implements ICloudDeviceHandler.OnCloudDeviceAction {
    @Override
    public void onPictureSaved(int count, String status) {

    }

    @Override
    public void onClipBoardChanged(String text) {

    }
}
