/*
 * Default mobile input delegate that draws plain views. createKey adds a translucent white
 * TextView centered on the key position, and createPointer adds an empty 24 dp ImageView at the
 * start point. onNoticeEvent turns the focused key red while it is selected. All other callbacks
 * do nothing, and both intercept methods return false.
 */
package com.quavino.gaming.api.handler;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavino.gaming.api.data.MobileKeyData;
import com.zy16163.cloudphone.core.ActivityStateUtils;

public class InputDelegateAdapter implements IMobileInputHandler.IInputDelegate {

    /**
     * Public static cache shared by all instances; -1 means not computed yet. createKey does not
     * read it and uses keyData.getSize() instead.
     */
    public static int keySize = -1;

    public static int getKeySize() {
        // Any value of 0 or less counts as unset, so it is recomputed on the next call.
        if (keySize <= 0) {
            keySize = ActivityStateUtils.dpToPx(18);
        }
        return keySize;
    }

    @Override
    public View createKey(MobileKeyData keyData) {
        final Point keySize = keyData.getSize();

        TextView key = new TextView(keyData.layout.getContext());
        if (!TextUtils.isEmpty(keyData.name)) {
            key.setText(keyData.name);
        }
        key.setTextColor(Color.BLACK);
        key.setGravity(Gravity.CENTER);
        key.setBackgroundColor(0x88FFFFFF);
        ViewGroup.LayoutParams _layoutParams = new FrameLayout.LayoutParams(keySize.x, keySize.y);

        FrameLayout.LayoutParams keyLayoutParams = (FrameLayout.LayoutParams) _layoutParams;
        // 以按键中心对齐到给定位置
        keyLayoutParams.leftMargin = (int) (keyData.pos.x - keySize.x / 2);
        keyLayoutParams.topMargin = (int) (keyData.pos.y - keySize.y / 2);
        // The key is added to the caller's layout here, so adding the returned view to another
        // parent throws because it already has one.
        keyData.layout.addView(key, keyLayoutParams);
        return key;
    }

    @Override
    public View createPointer(PointF beginPoint, FrameLayout layer) {
        final ImageView pointer = new ImageView(layer.getContext());
        final int pointerSize = ActivityStateUtils.dpToPx(24);
        FrameLayout.LayoutParams pointerLayout = new FrameLayout.LayoutParams(pointerSize, pointerSize);
        // Unlike keys, the pointer's top-left corner sits at beginPoint, not its center;
        // fractional coordinates are truncated.
        pointerLayout.leftMargin = (int) beginPoint.x;
        pointerLayout.topMargin = (int) beginPoint.y;
        layer.addView(pointer, pointerLayout);
        return pointer;
    }

    @Override
    public void onQrCode(int type, String newHost) {

    }

    @Override
    public boolean interceptKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean interceptMotionEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onNoticeEvent(int code, Object arg) {
        if (code == IMobileInputHandler.INoticeType.RS_AREA_MOVE_FOCUS_CHANGE) {
            // Other codes and non-View args are ignored. An unselected view goes back to the same
            // 0x88FFFFFF white that createKey uses.
            if (arg instanceof View) {
                View focus = (View) arg;
                focus.setBackgroundColor(focus.isSelected() ? Color.RED : 0x88FFFFFF);
            }
        }
    }

    @Override
    public void onDeviceChange(boolean mouseEnabled, boolean keyboardEnabled, boolean gamepadEnabled, boolean hasSystemMouse) {

    }

    @Override
    public void onQrCodeGamePadConnect(boolean success) {

    }
}
