/*
 * Draws a local cursor as an ImageView added to a FrameLayout and moves it to absolute or relative
 * positions, hiding the remote cursor whenever the local one moves. The cursor image and hot spot
 * are parsed from PcGlobalStatic.sMouseBitmapInfo and loaded with Glide, skipping repeated data.
 * After attachToView registers it with EventCenter.global, the @EventSubscribe methods toggle
 * visibility on draw-state changes and, on the first loading event, request the game's mapping to
 * decide whether the local mouse is enabled. When shown in absolute mode, the hot-spot position is
 * also sent to the runtime.
 */
package com.quavino.gaming.core.input.pc;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.GameStreamController;
import com.quavino.gaming.hex.LoadingGate;
import com.quavino.gaming.hex.MappingList;
import com.netease.android.cloudgame.event.EventCenter;
import com.zy16163.cloudphone.core.ActivityStateUtils;
import com.zy16163.cloudphone.core.EventSubscribe;
import com.zy16163.cloudphone.core.GameConfigApi;
import com.zy16163.cloudphone.core.Logger2;

import org.json.JSONObject;

public class LocalMouseHandler {

    /**
     * Last bitmap info and image data seen, kept so an unchanged cursor image is not decoded and
     * loaded again.
     */
    private String lastMouseBitmapInfo = null;
    private String lastCursorImageData = null;
    /**
     * Top-left corner of the cursor view in pixels; getX/getY add the hot-spot offset to it.
     */
    private float cursorX = ActivityStateUtils.dpToPx(221);
    private float cursorY = ActivityStateUtils.dpToPx(130);
    private final int cursorSize = ActivityStateUtils.dpToPx(16);
    /**
     * Hot-spot offset in pixels, derived from the bitmap info and clamped to [0, cursorSize].
     */
    private float offsetX = 0;
    private float offsetY = 0;
    private ImageView cursorView;
    /**
     * Volatile, and recorded even before a view exists; attachToView applies it to the new view.
     */
    private volatile boolean visible = false;
    private GameRuntime inputSender = null;
    /**
     * Ensures the mapping request runs once, for the first loading event that has game info.
     */
    private volatile boolean loadRequested = false;

    private void updateCursorBitmap() {
        final String info = PcGlobalStatic.sMouseBitmapInfo;
        if (info == null || info == this.lastMouseBitmapInfo) {
            return;
        }
        this.lastMouseBitmapInfo = info;
        final String[] vals = info.split(" ");
        // "100", hot spot x, hot spot y, Base64 image data
        if (vals.length >= 4 && "100".equals(vals[0])
                && !TextUtils.isEmpty(vals[3])) {
            // An identical image payload returns here without changing the offsets.
            if (vals[3].equals(lastCursorImageData)) return;
            lastCursorImageData = vals[3];
            byte[] data;
            try {
                data = Base64.decode(vals[3], Base64.DEFAULT);
            } catch (Exception e) {
                return;
            }
            final ImageView view = this.cursorView;
            if (view == null || view.getContext() == null) return;
            try {
                // The hot spot is scaled from a 32-unit cursor to cursorSize; for example, 8 gives
                // a quarter of cursorSize, and 40 gives 1.25 times it, which the clamp below cuts
                // to cursorSize.
                this.offsetX = Float.parseFloat(vals[1]) / 32f * cursorSize;
                this.offsetY = Float.parseFloat(vals[2]) / 32f * cursorSize;
            } catch (Exception e) {
                Logger2.logError(e);
            }
            this.offsetX = Math.max(0, Math.min(cursorSize, this.offsetX));
            this.offsetY = Math.max(0, Math.min(cursorSize, this.offsetY));
            Glide.with(this.cursorView.getContext()).load(data)
                    .into(this.cursorView);
        }
    }

    public final void attachToView(View view) {
        // Runs only once: a non-null cursorView makes later calls return, and views other than
        // FrameLayout are ignored.
        if (this.cursorView != null) {
            return;
        }
        if (view instanceof FrameLayout) {
            FrameLayout parent = (FrameLayout) view;
            parent.setTag(this);
            this.cursorView = new ImageView(parent.getContext());
            this.cursorView.setVisibility(this.visible ? View.VISIBLE : View.GONE);
            parent.addView(this.cursorView, new FrameLayout.LayoutParams(cursorSize, cursorSize));
            EventCenter.global.register(this);
        }
    }

    public final void detachFromView() {
        // cursorView is kept, so a later attachToView returns without registering again.
        EventCenter.global.unregister(this);
    }

    /**
     * True only with the local mouse enabled, the cursor view attached to a window, and bitmap
     * info present.
     */
    public final boolean canHandle() {
        if (PcGlobalStatic.sEnableLocalMouse
                && this.cursorView != null
                && ViewCompat.isAttachedToWindow(this.cursorView)
                && !TextUtils.isEmpty(PcGlobalStatic.sMouseBitmapInfo)) {
            return true;
        }
        return false;
    }

    final void setInputSender(GameRuntime sender) {
        this.inputSender = sender;
    }

    public final float getX() {
        return this.cursorX + this.offsetX;
    }

    public final float getY() {
        return this.cursorY + this.offsetY;
    }

    /**
     * 绝对移动鼠标
     *
     * @param x 当前
     * @param y 当前
     */
    public final void moveAbs(GameRuntime sender, float x, float y) {
        // The position is stored even when the cursor view is missing, detached or GONE. In those
        // cases it stays hidden, because setCursorVisible is never reached.
        this.cursorX = x;
        this.cursorY = y;
        if (this.cursorView == null || !ViewCompat.isAttachedToWindow(this.cursorView) || this.cursorView.getVisibility() == View.GONE) {
            return;
        }
        if (sender != null) sender.setRemoteCursorVisible(false);
        final FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) this.cursorView.getLayoutParams();
        if (lp != null) {
            lp.topMargin = (int) y;
            lp.leftMargin = (int) x;
            this.cursorView.setLayoutParams(lp);
        }
        this.setCursorVisible(true);
        this.updateCursorBitmap();
    }

    public final void moveDiff(GameRuntime sender, float diffX, float diffY) {
        if (this.cursorView == null) {
            return;
        }
        final FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) this.cursorView.getLayoutParams();
        if (sender != null) {
            sender.setRemoteCursorVisible(false);
        }
        if (lp != null) {
            // Example: cursorX 100 plus diffX 5.5 gives 105.5, which passes through scopeWidth and
            // becomes a left margin of 105 after the int cast.
            this.cursorX += diffX;
            this.cursorY += diffY;
            this.cursorX = PcGlobalStatic.scopeWidth(this.cursorX);
            this.cursorY = PcGlobalStatic.scopeHeight(this.cursorY);
            lp.topMargin = (int) this.cursorY;
            lp.leftMargin = (int) this.cursorX;
            this.cursorView.setLayoutParams(lp);
        }
        if (NApi.getIns().IS_DEV) {
            Logger2.logDebug("LocalMouse", diffX, diffY);
        }
        this.setCursorVisible(true);
        this.updateCursorBitmap();
    }

    public final void hide(GameRuntime sender) {
        this.setCursorVisible(false);
        if (sender != null) {
            sender.setRemoteCursorVisible(true);
        }
    }

    private void setCursorVisible(boolean visible) {
        // Repeated calls with the same value do nothing, so the position send below happens only
        // on a hidden-to-shown change.
        if (visible == this.visible) {
            return;
        }
        this.visible = visible;
        if (this.cursorView == null || !ViewCompat.isAttachedToWindow(this.cursorView)) {
            return;
        }
        this.cursorView.setVisibility(this.visible ? View.VISIBLE : View.GONE);
        if (!this.visible) {
            return;
        }
        this.updateCursorBitmap();
        // On showing in absolute mode, the remote side is sent the hot-spot position (code 102
        // with 1) so both cursors agree.
        if (this.inputSender != null && PcGlobalStatic.sMouseABSEnable && this.canHandle()) {
            this.inputSender.sendInput(102, 1,
                    PcGlobalStatic.countAbsX(getX()), PcGlobalStatic.countAbsY(getY()), 0);
        }
    }

    @EventSubscribe("mouse draw change")
    final void onMouseDrawChange(GameStreamController.BooleanStateEvent event) {
        // A true value hides the local cursor, and a false value shows it.
        this.setCursorVisible(!event.value);
    }

    @EventSubscribe("loading")
    public void onLoading(LoadingGate.LoadingEvent event) {
        if (!this.loadRequested && this.inputSender != null &&
                this.inputSender.getGameInfo() != null) {
            loadRequested = true;
            requestLocalMouseConfig(this.inputSender.getGameInfo().gameCode, true);
        }
    }

    /**
     * Resets the local-mouse settings, then asks for the game's "16:9" mapping. Empty data leaves
     * the reset values in place; otherwise both flags take the mapping's isLocalMouse value.
     */
    private void requestLocalMouseConfig(String gameCode, boolean firstShow) {
        PcGlobalStatic.resetLocalMouseConfig();
        GameConfigApi.getInstance().requestMapping(gameCode,
                "16:9",
                MappingList.class, data -> {
                    if (data.isEmpty()) {
                        return;
                    }
                    PcGlobalStatic.sEnableLocalMouse = data.isLocalMouse();
                    PcGlobalStatic.sOriginMouseConfig = PcGlobalStatic.sEnableLocalMouse;
                    Logger2.logTagged("LocalMouseHandler", "EnableLocalMouse:" + PcGlobalStatic.sEnableLocalMouse);
                }, (errorCode, errorMsg, extData) -> onMouseConfigResponse(firstShow, gameCode, errorCode, errorMsg, extData));
    }

    private void onMouseConfigResponse(boolean firstShow, String gameCode, int errorCode, String errorMsg, JSONObject extData) {
        // An error on the first request triggers one retry with firstShow false, so at most two
        // requests are made.
        if (firstShow) {
            requestLocalMouseConfig(gameCode, false);
        }
    }

}
