/*
 * A menu panel for choosing the keyboard mode and the mouse mode of a game session. A click on a
 * mode button stores the choice in a field, writes a matching int into the host's settings, posts
 * an InputModeEvent on the shared bus, refreshes which buttons look selected and hides the menu
 * panel through the MenuListener. Shortcut buttons instead post a ShortcutClickEvent carrying
 * their tag. A shared-preferences flag keeps the custom shortcut button visible until the first
 * custom mode is picked.
 */
package com.quavino.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quavino.android.cloudgame.gaming.Input.InputView$KeyBoardType;
import com.quavino.android.cloudgame.gaming.Input.InputView$MouseType;
import com.quavino.android.cloudgame.gaming.core.RuntimeRequest;
import com.quavino.android.enhance.enhance.analysis.ReporterImpl;
import com.quavino.gaming.hex.GamingHost;
import com.quavino.gaming.hex.GamingHostImpl;
import com.quavino.gaming.hex.MenuListener;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.common.AppContextHolder;
import com.zy16163.cloudphone.common.GamingSettings;
import com.zy16163.cloudphone.common.InputModeEvent;
import com.zy16163.cloudphone.common.JsonConfigProvider;
import com.zy16163.cloudphone.common.LayoutIds;
import com.zy16163.cloudphone.common.ViewIds;

public final class MenuKeyBoardMouseMode extends LinearLayout {
    /**
     * Current choices, read by updateSelectionState and sent in each InputModeEvent; setKeyMode
     * and setMouseType update them.
     */
    public InputView$KeyBoardType keyBoardType = InputView$KeyBoardType.KEY_MOUSE;
    public InputView$MouseType mouseType = InputView$MouseType.NONE;
    public GamingHost gamingHost;

    public View noMouseButton;
    public View touchMouseButton;
    public View moveMouseButton;

    public View keyMouseButton;
    public View keyMouseCustomButton;
    public View joyPadButton;
    public View joyPadCustomButton;
    public View onlyMouseButton;

    public View keyboardShortcutButton;
    public View mouseShortcutButton;
    public View customShortcutButton;

    /**
     * Set through setHandle; it may stay null, and each use below checks for that.
     */
    public MenuListener listener;

    public MenuKeyBoardMouseMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuKeyBoardMouseMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The bind methods must run after inflation, since findViewById only finds the inflated
     * children; an id missing from the layout would make the following setOnClickListener throw.
     */
    public final void init(final Context context) {
        gamingHost = JsonConfigProvider.getGamingHost(context);
        LayoutInflater.from(context).inflate(LayoutIds.menu_keyboard_mouse_mode, this);
        bindKeyModeListeners();
        bindMouseModeListeners();
    }

    public final void bindKeyModeListeners() {
        keyMouseButton = findViewById(ViewIds.key_mouse);
        keyMouseButton.setOnClickListener(this::onKeyMouseClick);
        keyMouseCustomButton = findViewById(ViewIds.key_mouse_custom);
        keyMouseCustomButton.setOnClickListener(this::onKeyMouseCustomClick);
        joyPadButton = findViewById(ViewIds.joy_pad);
        joyPadButton.setOnClickListener(this::onJoyPadClick);
        joyPadCustomButton = findViewById(ViewIds.joy_pad_custom);
        joyPadCustomButton.setOnClickListener(this::onJoyPadCustomClick);
        onlyMouseButton = findViewById(ViewIds.only_mouse);
        onlyMouseButton.setOnClickListener(this::onOnlyMouseClick);
        keyboardShortcutButton = findViewById(ViewIds.keyboard_shortcut);
        // The shortcut string is read from the view's tag at click time; a tag that is not a
        // String posts nothing.
        keyboardShortcutButton.setOnClickListener(v -> {
            if (v.getTag() instanceof String) {
                EventBus.instance.post(new MenuListener.ShortcutClickEvent((String) v.getTag()));
            }
        });
        final Context context = getContext();
        // The flag defaults to true, so at first the custom shortcut button is shown; setKeyMode
        // with custom set stores it as false. While it is false, customShortcutButton is left
        // unassigned and stays null.
        final boolean customClicked = context != null && context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).getBoolean("custom_clicked", true);
        if (customClicked) {
            customShortcutButton = findViewById(ViewIds.custom_shortcut);
            customShortcutButton.setVisibility(VISIBLE);
        }
    }

    public final void bindMouseModeListeners() {
        noMouseButton = findViewById(ViewIds.no_mouse);
        noMouseButton.setOnClickListener(this::onNoMouseClick);

        touchMouseButton = findViewById(ViewIds.touch_mouse);
        touchMouseButton.setOnClickListener(this::onTouchMouseClick);

        moveMouseButton = findViewById(ViewIds.move_mouse);
        moveMouseButton.setOnClickListener(this::onMoveMouseClick);

        mouseShortcutButton = findViewById(ViewIds.mouse_shortcut);
        mouseShortcutButton.setOnClickListener(v -> {
            if (v.getTag() instanceof String) {
                EventBus.instance.post(new MenuListener.ShortcutClickEvent((String) v.getTag()));
            }
        });
    }

    public final void setHandle(final MenuListener handle) {
        this.listener = handle;
    }

    private void onKeyMouseClick(final View v) {
        setKeyMode(InputView$KeyBoardType.KEY_MOUSE, false);
    }

    /**
     * Custom variants log an action before switching; the cast requires the reporter to be a
     * ReporterImpl.
     */
    private void onKeyMouseCustomClick(final View v) {
        ((ReporterImpl) AppContextHolder.getReporter()).reportAction("diykey_click", null);
        setKeyMode(InputView$KeyBoardType.KEY_MOUSE, true);
    }

    private void onJoyPadClick(final View v) {
        setKeyMode(InputView$KeyBoardType.JOY_PAD, false);
    }

    private void onJoyPadCustomClick(final View v) {
        ((ReporterImpl) AppContextHolder.getReporter()).reportAction("diygamepad_click", null);
        setKeyMode(InputView$KeyBoardType.JOY_PAD, true);
    }

    private void onOnlyMouseClick(final View v) {
        setKeyMode(InputView$KeyBoardType.ONLY_MOUSE, false);
    }

    private void onNoMouseClick(final View v) {
        setMouseType(InputView$MouseType.NONE);
    }

    private void onTouchMouseClick(final View v) {
        setMouseType(InputView$MouseType.TOUCH_MOUSE);
    }

    private void onMoveMouseClick(final View v) {
        setMouseType(InputView$MouseType.MOVE_MOUSE);
    }

    /**
     * Applies a keyboard mode: updates the field, persists a settings value, posts the change and
     * refreshes selection. The cast requires gamingHost to be a GamingHostImpl.
     */
    public final void setKeyMode(final InputView$KeyBoardType keyBoardType, boolean custom) {
        this.keyBoardType = keyBoardType;
        final GamingSettings settings = ((GamingHostImpl) gamingHost).settings;
        // Convert the keyboard type to the value kept in the settings
        final int keyMode;
        // The mapping goes by enum ordinal, so reordering the InputView$KeyBoardType constants
        // changes what is stored: ordinal 2 stores 1, ordinal 3 stores 2, and any other ordinal, 0
        // and 1 included, stores 0.
        switch (keyBoardType.ordinal()) {
            case 2:
                keyMode = 1;
                break;
            case 3:
                keyMode = 2;
                break;
            default:
                keyMode = 0;
                break;
        }
        // The value goes into the live config and into saved settings under key_mode, so the two
        // agree.
        settings.config.pcKeyMode = keyMode;
        settings.save(gamingHost, "key_mode", keyMode);
        // The custom flag is passed with the event, together with the current mouse type.
        EventBus.instance.post(new InputModeEvent(this.keyBoardType, mouseType, custom));
        updateSelectionState();
        // In custom mode only the listener's panelView is hidden, through its field; otherwise the
        // listener's setPanelVisibility is called.
        if (custom) {
            if (listener != null && listener.panelView != null) {
                listener.panelView.setVisibility(GONE);
            }
        } else if (listener != null) {
            listener.setPanelVisibility(GONE);
            throw null;
        }

        // After a custom choice the shortcut button is hidden and custom_clicked is saved as
        // false, so later constructions skip showing it; apply writes in the background.
        if (custom && customShortcutButton != null) {
            customShortcutButton.setVisibility(GONE);
            final Context context = getContext();
            if (context != null) {
                context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE)
                        .edit().putBoolean("custom_clicked", false).apply();
            }
        }
    }

    private void setMouseType(final InputView$MouseType mouseType) {
        this.mouseType = mouseType;
        final GamingSettings settings = ((GamingHostImpl) gamingHost).settings;
        // Convert the mouse type to the value kept in the settings
        final int mouseMode;
        // Also by ordinal: ordinals 1 and 2 store the same number, any other ordinal stores 0, and
        // the result is saved under mouse_mode.
        switch (mouseType.ordinal()) {
            case 1:
                mouseMode = 1;
                break;
            case 2:
                mouseMode = 2;
                break;
            default:
                mouseMode = 0;
                break;
        }
        settings.config.pcMouseMode = mouseMode;
        settings.save(gamingHost, "mouse_mode", mouseMode);
        // This event uses the two-argument form without a custom flag and carries the current
        // keyboard type.
        EventBus.instance.post(new InputModeEvent(keyBoardType, this.mouseType));
        updateSelectionState();
        if (listener != null) {
            listener.setPanelVisibility(GONE);
            throw null;
        }
    }

    /**
     * Marks the buttons matching the current modes as selected. The null checks let it run before
     * or without the bind methods, and because the key buttons are checked second, mouse buttons
     * are still updated when key buttons are missing.
     */
    public final void updateSelectionState() {
        if (noMouseButton == null || moveMouseButton == null || touchMouseButton == null) {
            return;
        }

        touchMouseButton.setSelected(InputView$MouseType.TOUCH_MOUSE.equals(mouseType));
        moveMouseButton.setSelected(InputView$MouseType.MOVE_MOUSE.equals(mouseType));
        noMouseButton.setSelected(InputView$MouseType.NONE.equals(mouseType));

        if (onlyMouseButton == null || keyMouseButton == null || keyMouseCustomButton == null
                || joyPadButton == null || joyPadCustomButton == null) {
            return;
        }

        onlyMouseButton.setSelected(InputView$KeyBoardType.ONLY_MOUSE.equals(keyBoardType));
        // Plain and custom buttons of one mode are selected together, because only the type is
        // stored, not whether the custom variant was picked.
        keyMouseButton.setSelected(InputView$KeyBoardType.KEY_MOUSE.equals(keyBoardType));
        keyMouseCustomButton.setSelected(InputView$KeyBoardType.KEY_MOUSE.equals(keyBoardType));
        joyPadButton.setSelected(InputView$KeyBoardType.JOY_PAD.equals(keyBoardType));
        joyPadCustomButton.setSelected(InputView$KeyBoardType.JOY_PAD.equals(keyBoardType));

        boolean canEdit = true;

        if (canEdit && (noMouseButton == null || moveMouseButton == null || touchMouseButton == null)) {
            canEdit = false;
        }

        if (canEdit) {
            final RuntimeRequest request = ((GamingHostImpl) gamingHost).request;
            // For a request limited to game pads the mouse and keyboard-mouse buttons are
            // disabled; this method never sets them enabled again.
            if (request != null && request.onlyGamePad) {
                touchMouseButton.setEnabled(false);
                if (moveMouseButton != null) {
                    moveMouseButton.setEnabled(false);
                }
                if (keyMouseButton != null) {
                    keyMouseButton.setEnabled(false);
                }
                if (keyMouseCustomButton != null) {
                    keyMouseCustomButton.setEnabled(false);
                }
            }
        }
    }
}
