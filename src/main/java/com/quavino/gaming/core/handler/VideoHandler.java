/*
 * Relays stream-quality and screen events between the game runtime and an app-supplied Callback.
 * setQuality sends a request through GameRuntime, and the response is posted to the view's UI
 * thread. There applyQuality either commits the new quality to the game info or keeps the old one,
 * then reports quality and fps through onChange. Rotation and configuration events are forwarded
 * to the callback when one is set.
 */
package com.quavino.gaming.core.handler;

import android.graphics.PointF;
import android.view.View;

import com.quavino.gaming.api.handler.IVideoHandler;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.Message2;
import com.quavino.gaming.hex.ResultCommand;
import com.zy16163.cloudphone.core.Logger2;

public class VideoHandler implements IVideoHandler {
    public final static String TAG="VideoHandler";
    Callback callback;
    private GameRuntime player;
    private View view;

    public VideoHandler() {
    }

    public void init(View view,GameRuntime player) {
        this.view=view;
        this.player=player;
    }

    /**
     * Returns true only when a callback exists and reports that it handled the rotation; with no
     * callback the answer is false.
     */
    public boolean checkUserHandleRotate(boolean showLandspaceScreen){
        Logger2.info(TAG,"onRotate:" + showLandspaceScreen);
        if(callback!=null){
            boolean handled = callback.onRotate(showLandspaceScreen);
            Logger2.info(TAG,"onRotate:" + showLandspaceScreen+",is handle by user? "+handled);
            return handled;
        }
        return false;
    }

    public void notifyConfigureChanged(int actionBarHeight, PointF f) {
        if(callback!=null){
            callback.onConfigureChanged(actionBarHeight,f);
        }
    }

    public void onChange(String quality, String fps){
        if(callback!=null){
            callback.onChange(quality,fps);
        }
    }

    private void postQuality(String quality, Message2 response) {
        // View.post runs applyQuality on the UI thread, so the game info update and onChange
        // happen there whichever thread delivered the response.
        this.view.post(()->applyQuality(response,quality));
    }

    private void applyQuality(Message2 response,String quality){
        // Only a ResultCommand confirms the change; any other response, null included, keeps the
        // current quality. Example: current high, request bluray. A ResultCommand stores and
        // reports bluray, while anything else re-stores and reports high.
        if(!(response instanceof ResultCommand)){
            quality=player.getGameInfo().quality;
        }
        player.getGameInfo().quality=quality;
        onChange(quality,player.getGameInfo().fps);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback=callback;
    }
    @Override
    public void setQuality(String quality) {
        Logger2.info(TAG,"changeQuality"+quality);
        // Before init, or while there is no game info, the request is dropped and no onChange
        // follows.
        if(view==null||player==null||player.getGameInfo()==null){
            return;
        }
        player.sendRequest(quality,r->postQuality(quality,r));
    }

    public static final class VideoChangeEvent {
        public String quality;
        public String fps;

        public VideoChangeEvent(String quality, String fps) {
            this.quality = quality;
            this.fps = fps;
        }
    }
}
