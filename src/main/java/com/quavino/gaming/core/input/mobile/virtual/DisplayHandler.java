/*
 * Builds an overlay of on-screen key views over a host layout for a touch-driven game. init adds a
 * root layer to the host with three full-size child layers for gamepad keys, remote-stick keys and
 * the mouse key. createKeys then turns each shown entry of the GamingConfig into a view through
 * the input delegate, converting percentage coordinates into pixels. show, hide, showKeyBoard and
 * hideKeyboard only switch visibility, and init must run first for any of them to act. When the
 * orientation really changes, onConfigurationChanged posts onLayoutChanged, which empties the
 * three layers and rebuilds the keys for the new host size.
 */
package com.quavino.gaming.core.input.mobile.virtual;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;

import com.quavino.gaming.api.data.MobileKeyData;
import com.quavino.gaming.api.handler.IMobileInputHandler;
import com.quavino.gaming.core.MobileInputHandlerImpl;
import com.quavino.gaming.core.input.mobile.MobileConstKey;
import com.quavino.gaming.hex.GamingConfig;
import com.quavino.gaming.hex.OverlayCommand;
import com.zy16163.cloudphone.core.ConfigEvent;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.ResourceIds;

public class DisplayHandler {

    /**
     * Parent of the three child layers and the only view added to the host. It is null before init
     * and after clearUp, which turns show and hide into no-ops.
     */
    private FrameLayout rootLayer = null;

    //鼠标显示的View
    private FrameLayout mouseLayer = null;
    //手柄按键的View
    private FrameLayout gamePadLayer = null;
    //遥控手柄按键的View
    private FrameLayout remoteStickLayer = null;
    /**
     * Pixel size used to turn the config's percentage positions into coordinates, so a wrong size
     * shifts every key.
     */
    private Point screenSize;
    private GamingConfig keyConfig;

    /**
     * Set from the device configuration at init, so the first configuration change reporting the
     * same orientation is ignored and only a real switch triggers a rebuild.
     */
    private int orientation = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * The layout given to init, used to look up the input delegate and to post the rebuild onto
     * its UI thread.
     */
    private View hostView;

    //屏幕方向发生改变了
    private void onLayoutChanged() {
        // Skips the rebuild while the host has no measured size, since a zero size would place
        // every key at the origin.
        if (hostView.getWidth() <= 0 || hostView.getHeight() <= 0 || screenSize.x <= 0 || screenSize.y <= 0) {
            return;
        }
        // The layers exist only if init had both a config and a delegate, so otherwise there is
        // nothing to rebuild.
        if (gamePadLayer == null || remoteStickLayer == null || mouseLayer == null) {
            return;
        }
        // Takes the host's current size instead of the size passed to init, so keys are placed for
        // the new orientation.
        screenSize = new Point(hostView.getWidth(), hostView.getHeight());
        Logger2.info("DisplayHandler", "layout change, adjust key view position");
        //重新摆放 Key View 的位置
        gamePadLayer.removeAllViews();
        remoteStickLayer.removeAllViews();
        mouseLayer.removeAllViews();
        createKeys(true);
    }

    /**
     * Adds key views to the three layers; the flag makes the area-move layout recompute its points
     * for the current screen size.
     */
    private void createKeys(boolean forceRefresh) {
        if (keyConfig == null || screenSize == null) {
            return;
        }
        if (hostView == null){
            return;
        }
        // Each key view is built by the delegate that is looked up for the host view; without one
        // no keys can be created.
        IMobileInputHandler.IInputDelegate delegate = MobileInputHandlerImpl.getDelegate(hostView);
        if (delegate == null) {
            return;
        }
        if (keyConfig.getKeyMapping() != null) {
            for (String key : keyConfig.getKeyMapping().keySet()) {
                Logger2.info("DisplayHandler", "mapping key:" + key);
                OverlayCommand overlayCommand = keyConfig.getKeyMapping().get(key);
                // Only gamepad entries whose command is Tap become gamepad-layer keys; any other
                // type or command is skipped here.
                if (overlayCommand == null || !"gamepad".equals(overlayCommand.getType()) ||
                        !"Tap".equals(overlayCommand.getCmd())) {
                    continue;
                }
                if (overlayCommand.isShow()) {
                    // Positions are percentages of the screen: x = 25 on a 1920-pixel-wide screen
                    // gives 25 * 1920 / 100 = 480 px.
                    float x = overlayCommand.getX() * screenSize.x / 100.0f;
                    float y = overlayCommand.getY() * screenSize.y / 100.0f;
                    String readableKeyName = MobileConstKey.convertReadableKeyName(key);
                    MobileKeyData mobileKeyData = new MobileKeyData(readableKeyName,
                            new PointF(x, y), gamePadLayer, "game_pad_key");
                    View view = delegate.createKey(mobileKeyData);
                    Logger2.infoArgs("DisplayHandler", "add key to screen", overlayCommand.getType(), overlayCommand.getCmd(), view);
                } else {
                    Logger2.info("DisplayHandler", "mapping key: " + key + "not show");
                }
            }
        }
        // Area-move keys and remote-stick mapping keys never appear together: when area move is
        // enabled, the remote-stick mapping is not read.
        if (keyConfig.getAreaMoveEnable()) {
            if (keyConfig.getAreaMoveConfig() != null) {
                // The flag is passed on so that a rebuild after a layout change gets points for
                // the new size instead of cached ones.
                for (Point point : keyConfig.getAreaMoveConfig().getAreaKeyPoint(screenSize, forceRefresh)) {
                    MobileKeyData mobileKeyData = new MobileKeyData("", new PointF(point.x, point.y),
                            remoteStickLayer, "remote_stick_area_move_key");
                    View view = delegate.createKey(mobileKeyData);
                    Logger2.info("DisplayHandler", "add remote stick key to screen");
                    // Records which view belongs to each point, so the area-move config can find
                    // the view later.
                    keyConfig.getAreaMoveConfig().setAreaKeyViewMap(point, view);
                }
            }
        } else {
            if (keyConfig.getRemoteStickKeyMapping() != null) {
                for (String key : keyConfig.getRemoteStickKeyMapping().keySet()) {
                    // This key is left out here because it is placed separately on the mouse layer
                    // from the long-tap point below.
                    if ("button_ok_in_mouse".equals(key)) {
                        continue;
                    }
                    OverlayCommand overlayCommand = keyConfig.getRemoteStickKeyMapping().get(key);
                    // Tap and DoubleTap match in any letter case. The command also picks the tag:
                    // Tap gives the single-tap tag, and DoubleTap gives the double-tap tag.
                    if (overlayCommand == null || (!"Tap".equalsIgnoreCase(overlayCommand.getCmd()) &&
                            !"DoubleTap".equalsIgnoreCase(overlayCommand.getCmd()))) {
                        continue;
                    }
                    Logger2.info("DisplayHandler", "mapping key:" + key);
                    if (overlayCommand.isShow()) {
                        float x = overlayCommand.getX() * screenSize.x / 100.0f;
                        float y = overlayCommand.getY() * screenSize.y / 100.0f;
                        String readableKeyName = MobileConstKey.convertReadableKeyName(key);
                        MobileKeyData mobileKeyData = new MobileKeyData(readableKeyName,
                                new PointF(x, y), remoteStickLayer,
                                "Tap".equalsIgnoreCase(overlayCommand.getCmd()) ? "remote_stick_single_tap_key" : "remote_stick_double_tap_key");
                        View view = delegate.createKey(mobileKeyData);
                        Logger2.infoArgs("DisplayHandler", "add remote stick key to screen", overlayCommand.getCmd(), view);
                    } else {
                        Logger2.info("DisplayHandler", "mapping key: " + key + "not show");
                    }
                }
            }
        }
        // The mouse key is added whenever a long-tap point is set, whatever the area-move setting.
        // It uses the same percent-to-pixel conversion as the other keys.
        if (keyConfig.getLongTapKeyPoint() != null) {
            Logger2.info("DisplayHandler", "add special mouse key");
            float x = keyConfig.getLongTapKeyPoint().x * screenSize.x / 100f;
            float y = keyConfig.getLongTapKeyPoint().y * screenSize.y / 100f;
            String readableKeyName = MobileConstKey.convertReadableKeyName("button_ok_in_mouse");
            MobileKeyData mobileKeyData = new MobileKeyData(readableKeyName, new PointF(x, y), mouseLayer,
                    "mouse_key");
            delegate.createKey(mobileKeyData);
        }
    }

    /**
     * The root layer is removed from parentView only when one is passed. The root reference is
     * always dropped, so a later init builds a fresh overlay.
     */
    public void clearUp(FrameLayout parentView) {
        if (rootLayer != null) {
            rootLayer.removeAllViews();
            if (parentView != null) {
                parentView.removeView(rootLayer);
            }
            rootLayer = null;
        }
    }

    /**
     * GONE hides the whole overlay and frees its layout space, while the per-layer methods use
     * INVISIBLE.
     */
    public void hide() {
        if (rootLayer != null) {
            rootLayer.setVisibility(View.GONE);
        }
    }

    /**
     * With silence false, the mouse layer is made visible while the key layers are hidden, so the
     * mouse key stays on screen.
     */
    public void hideKeyboard(boolean silence) {
        if (gamePadLayer != null) {
            gamePadLayer.setVisibility(View.INVISIBLE);
        }
        if (remoteStickLayer != null) {
            remoteStickLayer.setVisibility(View.INVISIBLE);
        }
        if (mouseLayer != null) {
            mouseLayer.setVisibility(silence ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * The root layer is always created and returned. If config or delegate is null, it stays
     * empty, the child layers stay null and later rebuilds do nothing.
     */
    public FrameLayout init(Point screenSize, GamingConfig config, FrameLayout layout) {
        this.screenSize = screenSize;
        this.keyConfig = config;
        this.hostView = layout;
        this.orientation = layout.getContext().getResources().getConfiguration().orientation;

        IMobileInputHandler.IInputDelegate delegate = MobileInputHandlerImpl.getDelegate(layout);

        rootLayer = new FrameLayout(layout.getContext());
        rootLayer.setBackgroundResource(ResourceIds.backgroundRes);
        // -1 is MATCH_PARENT, so the root layer and each child layer fill their parent.
        layout.addView(rootLayer, new FrameLayout.LayoutParams(-1, -1));
        if (config == null || delegate == null) {
            return rootLayer;
        }
        gamePadLayer = new FrameLayout(layout.getContext());
        gamePadLayer.setBackgroundResource(ResourceIds.backgroundRes);
        rootLayer.addView(gamePadLayer, new FrameLayout.LayoutParams(-1, -1));

        remoteStickLayer = new FrameLayout(layout.getContext());
        remoteStickLayer.setBackgroundResource(ResourceIds.backgroundRes);
        rootLayer.addView(remoteStickLayer, new FrameLayout.LayoutParams(-1, -1));

        mouseLayer = new FrameLayout(layout.getContext());
        mouseLayer.setBackgroundResource(ResourceIds.backgroundRes);
        rootLayer.addView(mouseLayer, new FrameLayout.LayoutParams(-1, -1));

        // Keys are first laid out from the cached area-move points; a later orientation change
        // rebuilds them with the points recomputed for the new size.
        createKeys(false);
        //初始状态：隐藏按钮
        gamePadLayer.setVisibility(View.INVISIBLE);
        remoteStickLayer.setVisibility(View.INVISIBLE);
        mouseLayer.setVisibility(View.INVISIBLE);
        return rootLayer;
    }

    /**
     * Only a change of orientation triggers a rebuild. Posting the rebuild to the host view runs
     * it later on the UI thread, once the current event has been handled.
     */
    public void onConfigurationChanged(ConfigEvent.TvConfig ev) {
        if (hostView == null || screenSize == null) {
            return;
        }
        if (orientation == ev.orientation) {
            return;
        }
        orientation = ev.orientation;
        hostView.post(this::onLayoutChanged);
    }

    public void show() {
        if (rootLayer != null) {
            rootLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 1 shows the gamepad layer and hides the remote-stick layer; 7 does the reverse; 20, 21
     * and 22 hide both. Any other value leaves those two layers as they are, and the mouse layer
     * is always hidden.
     */
    public void showKeyBoard(int keyboardType) {

        if (gamePadLayer != null) {
            if (keyboardType == 1) {
                //游戏手柄键
                gamePadLayer.setVisibility(View.VISIBLE);
            } else if (keyboardType == 7 ||
                    keyboardType == 20 || keyboardType == 21 ||
                    keyboardType == 22) {
                gamePadLayer.setVisibility(View.INVISIBLE);
            }
        }

        if (remoteStickLayer != null) {
            if (keyboardType == 7) {
                //遥控手柄键
                remoteStickLayer.setVisibility(View.VISIBLE);
            } else if (keyboardType == 1 ||
                    keyboardType == 20 || keyboardType == 21 ||
                    keyboardType == 22) {
                remoteStickLayer.setVisibility(View.INVISIBLE);
            }
        }

        if (mouseLayer != null) {
            //当前是键盘模式，隐藏鼠标按键
            mouseLayer.setVisibility(View.INVISIBLE);
        }
    }
}
